/*
 * Walks a guest through finding jobs on the main screen's first tab: quick search, category
 * browsing, result lists with paging, the swiping job-detail pager, and saving or applying, both
 * of which first send the user to sign in. Each step builds the next activity from the intent the
 * previous screen started, and open checks that intent's class. Several helpers are also used by
 * PortalListsTest: search chains searchTab and open, row and tapRow find list rows by their shown
 * text, current and page read the pager's visible page, and signIn completes the login round trip
 * a save or apply starts.
 */
package com.zalmerio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.zalmerio.android.activity.JobDetailActivity;
import com.zalmerio.android.activity.JobListActivity;
import com.zalmerio.android.activity.JobSearchActivity;
import com.zalmerio.android.activity.LoginActivity;
import com.zalmerio.android.activity.MainActivity;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Portal job seeker, tab 搜尋筍工: count banner, quick search, browse, results, detail, save, apply. */
@RunWith(RobolectricTestRunner.class)
public class PortalJobsTest {
    @Before
    public void server() {
        Ui.serve();
    }

    /** Main screen on tab 0; returns the JobSearchActivity it hosts, once the job count has landed. */
    static JobSearchActivity searchTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The search screen is the activity hosted by the current tab, so this cast fails if that
        // tab hosts another class.
        JobSearchActivity s = (JobSearchActivity) Ui.currentTab(main);
        Ui.waitFor("the job count", () -> Ui.texts(s).contains("職位空缺"));
        return s;
    }

    /** Taps the row showing the text in the latest picker dialog, then 完成. */
    static void pick(String text) {
        // Uses the most recent dialog, so the caller must open the picker just before calling
        // this.
        Dialog d = ShadowDialog.getLatestDialog();
        tapRow(d.findViewById(R.id.dlg_listview), text);
        d.findViewById(R.id.dlg_done_button).performClick();
    }

    /** A quick search on tab 0 by keyword; returns the results once they show the text. */
    static JobListActivity search(String keyword, String shows) {
        JobSearchActivity s = searchTab();
        ((EditText) s.findViewById(R.id.qs_keyword_edittext)).setText(keyword);
        s.findViewById(R.id.qs_quicksearch_button).performClick();
        return open(s, JobListActivity.class, shows);
    }

    /** Starts the activity that the screen opened, and waits until it shows the text. */
    static <T extends Activity> T open(Activity from, Class<T> type, String shows) {
        Intent i = Ui.next(from);
        // Checks that the started intent names the expected class before building it, so a wrong
        // screen fails here rather than on a missing view.
        assertEquals(type.getName(), i.getComponent().getClassName());
        T a = Robolectric.buildActivity(type, i).setup().get();
        Ui.waitFor(shows, () -> Ui.texts(a).contains(shows));
        return a;
    }

    /** Taps the list row that shows the text. */
    static void tapRow(ListView list, String text) {
        View r = row(list, text);
        // getPositionForView turns the on-screen row into its adapter position, which differs from
        // the child index once the list has scrolled.
        list.performItemClick(r, list.getPositionForView(r), 0);
    }

    /** The current page of the detail pager (each page is tagged with its position). */
    static View current(Activity d) {
        ViewPager pager = d.findViewById(R.id.item_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Integer.valueOf boxes the current index so equals can match a tag holding the same
            // Integer; a page with no tag, or a tag of another type, never matches.
            if (Integer.valueOf(pager.getCurrentItem()).equals(pager.getChildAt(i).getTag())) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no current page");
    }

    /** The HTML the current detail page's web view was last given. */
    static String page(JobDetailActivity d) {
        View current = current(d);
        ShadowWebView.LoadDataWithBaseURL html = shadowOf((WebView) current.findViewById(R.id.detail_content_webview)).getLastLoadDataWithBaseURL();
        // Returning an empty string before any load lets wait conditions call contains without a
        // null check.
        return html == null ? "" : html.data;
    }

    /** The row of the list that shows the text. */
    static View row(ListView list, String text) {
        // Waits first so the row exists. Only rows currently laid out as children are searched, so
        // a row scrolled out of view is not found.
        Ui.waitFor("row " + text, () -> Ui.texts(list).contains(text));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Ui.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text);
    }

    /** The login screen the activity opened (request 1000): signs the portal test account in, then returns. */
    static void signIn(Activity from) {
        // Takes the next activity started for a result and requires it to be LoginActivity with
        // request code 1000.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(1000, asked.requestCode);
        // The calling screen is paused while login is in front, then given the result before it
        // resumes, in the same order Android uses on return.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(from);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
        ((EditText) login.findViewById(R.id.login_email_edittext)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText("test1234");
        login.findViewById(R.id.login_done_button).performClick();
        Ui.waitFor("the login", login::isFinishing);
        // Forwards whatever result code the login screen set, rather than a fixed RESULT_OK.
        shadowOf(from).receiveResult(asked.intent, shadowOf(login).getResultCode(), null);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(from);
    }

    /** Presses OK on the dialog that shows the text. */
    static void ok(String text) {
        ((AlertDialog) Ui.dialogShowing(text)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static int art(View icon) {
        // The resource id the ImageView's drawable was created from, so tests can tell which
        // mipmap icon is showing.
        return shadowOf(((ImageView) icon).getDrawable()).getCreatedFromResId();
    }

    /** A finger drag on the view from one point to another. */
    static void drag(View v, int x0, int y0, int x1, int y1) {
        // A down at (x0, y0), then ten moves each a tenth further along at 20 ms steps, then an up
        // at 220 ms. For y going from 400 to 50, integer division gives 365, 330 and so on down to
        // 50.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, y1, 0));
        // Advances the main looper by one second so that work posted by the gesture, such as
        // scrolling or loading, gets to run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void countBannerShowsTheNumberOfVacanciesAndTheBannersSwitchTabs() {
        JobSearchActivity s = searchTab();
        assertTrue(Ui.texts(s).contains("職匯網現提供 36 職位空缺"));
        s.findViewById(R.id.btn_jobseekers).performClick();
        // MainActivity.tabHost is read as a static field, so each banner is checked by the tab it
        // selects.
        assertEquals(1, MainActivity.tabHost.getCurrentTab());
        s.findViewById(R.id.btn_employers).performClick();
        assertEquals(2, MainActivity.tabHost.getCurrentTab());
    }

    @Test
    public void quickSearchByKeywordAndIndustry() {
        JobSearchActivity s = searchTab();
        s.findViewById(R.id.qs_quicksearch_button).performClick();
        // With nothing entered, the search is refused with the null prompt and nothing is started.
        ok(s.getString(R.string.view_quicksearch_prompt_null));

        EditText keyword = s.findViewById(R.id.qs_keyword_edittext);
        keyword.setText("潛水員");
        s.findViewById(R.id.qs_quicksearch_button).performClick();
        JobListActivity none = Robolectric.buildActivity(JobListActivity.class, Ui.next(s)).setup().get();
        // A keyword with no matches still opens the result list, which shows the no-jobs dialog
        // and finishes once it is accepted.
        ok(s.getString(R.string.prompt_nojobsfound));
        assertTrue(none.isFinishing());

        keyword.setText("會計");
        s.findViewById(R.id.qs_jobindustry_linearlayout).performClick();
        pick("銀行金融");
        s.findViewById(R.id.qs_jobnature_linearlayout).performClick();
        pick("會計");
        // Both picked texts must now show on the search form before it is submitted.
        assertTrue(Ui.texts(s).contains("銀行金融 | 職位類別 | 會計"));
        s.findViewById(R.id.qs_quicksearch_button).performClick();

        JobListActivity list = open(s, JobListActivity.class, "會計文員");
        String shown = Ui.texts(list);
        assertTrue(shown, shown.contains("2026-12-12") && shown.contains("初級核數師") && shown.contains("嘉禾會計師行"));
        // 物流會計 matches the keyword but not the picked industry, so it must be filtered out.
        assertFalse(shown, shown.contains("物流會計"));
    }

    @Test
    public void browseByCategoryAndSubCategory() {
        JobSearchActivity s = searchTab();
        s.findViewById(R.id.qs_browse_textview).performClick();
        tapRow(s.findViewById(R.id.categorysearch_listview), "會計");
        // Picking the category opens its sub-categories, and picking one of those starts the
        // result list.
        tapRow(s.findViewById(R.id.subnaturesearch_listview), "核數");
        JobListActivity list = open(s, JobListActivity.class, "會計主任");
        assertTrue(Ui.texts(list).contains("初級核數師"));
        assertFalse(Ui.texts(list).contains("會計文員"));
    }

    @Test
    public void jobDetailPagerAndMoreJobsFromTheCompany() {
        JobListActivity list = search("程式", "實習程式員");
        tapRow(list.findViewById(R.id.item_listview), "程式設計員");

        JobDetailActivity d = open(list, JobDetailActivity.class, "明日科技有限公司");
        assertTrue(Ui.texts(d).contains("程式設計員"));
        Ui.waitFor("the description", () -> page(d).contains("開發流動應用程式"));
        ViewPager pager = d.findViewById(R.id.item_viewpager);
        // Tapping the requirement tab reloads the same web view with the requirement table, which
        // page then reads.
        current(d).findViewById(R.id.detail_requirement_textview).performClick();
        assertTrue(page(d), page(d).contains("學歷:</td><td>學士") && page(d).contains("$25,000 - $32,000"));

        // Moves the pager one page on, so page now reads the next job in the result list.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        Ui.waitFor("the next job", () -> page(d).contains("暑期實習三個月"));

        View menu = current(d);
        // The open icon reveals the page's menu, and the company icon in it lists that company's
        // other jobs.
        menu.findViewById(R.id.detail_open_imageview).performClick();
        menu.findViewById(R.id.detail_companyotherjob_imageview).performClick();
        JobListActivity company = open(d, JobListActivity.class, "系統支援主任");
        assertTrue(Ui.texts(company).contains("合約軟件測試員"));
        assertFalse(Ui.texts(company).contains("會計"));
    }

    @Test
    public void saveFromTheListSignsInFirstThenUnsave() {
        JobListActivity list = search("會計", "會計文員");
        // The icon view is kept across the sign-in, so the list must update this same row's icon
        // in place.
        View icon = row(list.findViewById(R.id.item_listview), "會計文員").findViewById(R.id.listitem_joblist_save_imageview);
        icon.performClick();
        signIn(list);
        ok("已儲存");
        assertEquals(R.mipmap.btn_save_job_on, art(icon));

        // A second tap on a saved job unsaves it without asking to sign in again.
        icon.performClick();
        ok("已刪除");
        assertEquals(R.mipmap.btn_save_job_off, art(icon));
    }

    @Test
    public void applyFromTheDetailSignsInFirst() {
        JobListActivity list = search("會計", "會計主任");
        tapRow(list.findViewById(R.id.item_listview), "會計主任");
        JobDetailActivity d = open(list, JobDetailActivity.class, "嘉禾會計師行");
        d.findViewById(R.id.titlebar_apply_textview).performClick();
        // Applying as a guest must first go through sign-in; the apply then completes without
        // another tap.
        signIn(d);
        ok("申請已送出");
    }

    @Test
    public void resultsPageOnScrollAndRefreshFromTheTop() {
        JobListActivity list = search("員", "會計文員");
        ListView rows = list.findViewById(R.id.item_listview);
        int firstPage = rows.getCount();
        // Drags upward at most 20 times until 行政文員 appears, then waits for more rows than the
        // first page held.
        for (int i = 0; i < 20 && !Ui.texts(rows).contains("行政文員"); i++) {
            drag(rows, 100, 400, 100, 50);
        }
        Ui.waitFor("page 2", () -> rows.getCount() > firstPage);
        drag(rows, 100, 400, 100, 50);
        assertTrue(Ui.texts(rows), Ui.texts(rows).contains("簿記員"));
        drag(rows, 100, 400, 100, 50);
        // One more drag past the last page is expected to give this toast.
        assertEquals("No More Data", ShadowToast.getTextOfLatestToast());

        // Downward drags from the top repeat until the list is back to the first page's row count,
        // meaning it reloaded from page 1.
        for (int i = 0; i < 20 && rows.getCount() > firstPage; i++) {
            drag(rows, 100, 50, 100, 400);
        }
        Ui.waitFor("page 1 again", () -> rows.getCount() == firstPage);
        assertTrue(Ui.texts(rows).contains("會計文員"));
    }
}
