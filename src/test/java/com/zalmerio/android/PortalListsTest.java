/*
 * Checks the job seeker's personal lists: saved jobs, application history, recently viewed jobs
 * and matched-job settings, each built directly as its own activity. The tests reuse
 * PortalJobsTest's helpers to find and tap rows, read the detail pager and answer dialogs, and
 * signedIn goes through MainActivity's title-bar login and PortalJobsTest.signIn. The viewed-jobs
 * test expects a job opened earlier in the same test to appear in its list. The matched-job test
 * expects settings saved once to be shown again when the screen is reopened.
 */
package com.zalmerio.android;

import static com.zalmerio.android.PortalJobsTest.ok;
import static com.zalmerio.android.PortalJobsTest.open;
import static com.zalmerio.android.PortalJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.zalmerio.android.activity.ApplicationHistoryActivity;
import com.zalmerio.android.activity.JobDetailActivity;
import com.zalmerio.android.activity.JobListActivity;
import com.zalmerio.android.activity.MainActivity;
import com.zalmerio.android.activity.MatchedJobActivity;
import com.zalmerio.android.activity.SavedJobActivity;
import com.zalmerio.android.activity.ViewedJobActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Portal job seeker's lists from the side menu: saved jobs, applications, recently viewed, matched jobs. */
@RunWith(RobolectricTestRunner.class)
public class PortalListsTest {
    @Before
    public void server() {
        Ui.serve();
    }

    /** Main screen, signed in through its title-bar 登入. */
    private static void signedIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.titlebar_login_imageview).performClick();
        // PortalJobsTest.signIn requires the login icon to have started LoginActivity for a result
        // with request code 1000.
        PortalJobsTest.signIn(main);
    }

    @Test
    public void savedJobsOpenTheDetailAndDelete() {
        signedIn();
        SavedJobActivity saved = Robolectric.buildActivity(SavedJobActivity.class).setup().get();
        ListView list = saved.findViewById(R.id.item_listview);
        PortalJobsTest.tapRow(list, "初級核數師");
        JobDetailActivity d = open(saved, JobDetailActivity.class, "嘉禾會計師行");
        Ui.waitFor("the description", () -> PortalJobsTest.page(d).contains("應屆畢業生歡迎"));
        PortalJobsTest.current(d).findViewById(R.id.detail_requirement_textview).performClick();
        assertTrue(PortalJobsTest.page(d), PortalJobsTest.page(d).contains("學歷:</td><td>學士"));

        // The list is read again after the detail has opened; tapping the save icon of a saved job
        // asks to delete it, first with prompt_deletejob and then with 已刪除.
        row(list, "初級核數師").findViewById(R.id.listitem_joblist_save_imageview).performClick();
        ok(saved.getString(R.string.prompt_deletejob));
        ok("已刪除");
        assertFalse(Ui.texts(list).contains("初級核數師"));
    }

    @Test
    public void applicationHistoryOpensTheDetail() {
        signedIn();
        ApplicationHistoryActivity apps = Robolectric.buildActivity(ApplicationHistoryActivity.class).setup().get();
        ListView list = apps.findViewById(R.id.item_listview);
        // The row for 零售店長 must also show its company before it is tapped.
        assertTrue(Ui.texts(row(list, "零售店長")).contains("東方零售集團"));
        PortalJobsTest.tapRow(list, "零售店長");
        JobDetailActivity d = open(apps, JobDetailActivity.class, "零售店長");
        Ui.waitFor("the description", () -> PortalJobsTest.page(d).contains("管理店舖及團隊"));
    }

    @Test
    public void viewedJobsAreKeptTappedAndSwipedAway() {
        JobListActivity results = PortalJobsTest.search("會計", "會計主任");
        PortalJobsTest.tapRow(results.findViewById(R.id.item_listview), "會計主任");
        // The test expects opening this detail to add the job to the viewed list that is read
        // below.
        open(results, JobDetailActivity.class, "嘉禾會計師行");

        ViewedJobActivity viewed = Robolectric.buildActivity(ViewedJobActivity.class).setup().get();
        ListView list = viewed.findViewById(R.id.item_listview);
        View r = row(list, "會計主任");
        int y = r.getTop() + r.getHeight() / 2;
        // A drag that starts and ends at the same point acts as a tap on the row's centre.
        PortalJobsTest.drag(list, 100, y, 100, y);
        JobDetailActivity d = open(viewed, JobDetailActivity.class, "會計主任");
        Ui.waitFor("the description", () -> PortalJobsTest.page(d).contains("負責核數及月結報表"));

        // A left-to-right drag along the row, from x 20 to 300, must delete it and show this
        // toast.
        PortalJobsTest.drag(list, 20, y, 300, y);
        assertEquals("Item deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(Ui.texts(list).contains("會計主任"));
    }

    @Test
    public void matchedJobSettingsAreSavedAndSearched() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The same intent is reused to reopen the screen below, so both openings get showlogin =
        // false.
        Intent fromMenu = new Intent(RuntimeEnvironment.getApplication(), MatchedJobActivity.class).putExtra("showlogin", false);
        MatchedJobActivity m = Robolectric.buildActivity(MatchedJobActivity.class, fromMenu).setup().get();
        ok(m.getString(R.string.prompt_setupmatchedjobscontent));
        EditText keywords = m.findViewById(R.id.qs_keyword_edittext);
        keywords.setText("會計,文員,助理");
        m.findViewById(R.id.qs_save_button).performClick();
        // Three comma-separated keywords are refused with prompt_entertwokeywords; two are
        // accepted below.
        ok(m.getString(R.string.prompt_entertwokeywords));

        keywords.setText("會計,文員");
        m.findViewById(R.id.qs_qualification_linearlayout).performClick();
        PortalJobsTest.pick("文憑");
        m.findViewById(R.id.qs_save_button).performClick();
        ((AlertDialog) Ui.dialogShowing(m.getString(R.string.prompt_viewmatchedjobs))).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The matched results must include 物流會計 and leave out 會計主任, so they follow the saved
        // keywords and qualification.
        JobListActivity list = open(m, JobListActivity.class, "會計文員");
        assertTrue(Ui.texts(list).contains("物流會計"));
        assertFalse(Ui.texts(list).contains("會計主任"));

        MatchedJobActivity again = Robolectric.buildActivity(MatchedJobActivity.class, fromMenu).setup().get();
        // A fresh screen must load the saved qualification and show exactly the two saved
        // keywords.
        Ui.waitFor("the saved choice", () -> Ui.texts(again).contains("文憑"));
        assertEquals("會計,文員", ((EditText) again.findViewById(R.id.qs_keyword_edittext)).getText().toString());
    }
}
