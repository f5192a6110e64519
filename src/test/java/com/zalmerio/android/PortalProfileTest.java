/*
 * Robolectric tests that drive the portal member's profile screens against the server started by
 * Ui.serve, with the member already logged in. They cover personal info with birthday and salary,
 * education and employment records (add, edit with a period screen, delete), the résumé view and
 * delete, and the cover letter. A child screen is reached through visit, which pauses the caller
 * and builds the child from the intent the caller started. The test then resumes the caller once
 * the child is done, so the caller shows the saved data. Date dialogs are driven by walking the
 * latest dialog's view tree to find its wheels and its 確定 button.
 */
package com.zalmerio.android;

import static com.zalmerio.android.PortalAccountTest.login;
import static com.zalmerio.android.PortalAccountTest.member;
import static com.zalmerio.android.PortalAccountTest.menuRow;
import static com.zalmerio.android.PortalAccountTest.ok;
import static com.zalmerio.android.PortalAccountTest.pick;
import static com.zalmerio.android.PortalAccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;
import android.webkit.WebView;
import com.zalmerio.android.activity.EducationActivity;
import com.zalmerio.android.activity.EducationDetailActivity;
import com.zalmerio.android.activity.EducationPeriodActivity;
import com.zalmerio.android.activity.EmployHistoryDetailActivity;
import com.zalmerio.android.activity.EmployHistoryListActivity;
import com.zalmerio.android.activity.HistoryPeriodActivity;
import com.zalmerio.android.activity.CoverLetterActivity;
import com.zalmerio.android.activity.PersonalInfoActivity;
import com.zalmerio.android.activity.ResumeActivity;
import com.zalmerio.android.activity.SalaryActivity;
import com.zalmerio.android.activity.ShowResumeActivity;
import com.zalmerio.android.newwheelview.WheelView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Portal member profile jobs: personal info, education, employment, résumé, cover letter. */
@RunWith(RobolectricTestRunner.class)
public class PortalProfileTest {
    /**
     * Runs before every test, so each flow starts with the server up and a member logged in; serve
     * is called ahead of login.
     */
    @Before
    public void server() {
        Ui.serve();
        login();
    }

    /**
     * setup takes the activity through create, start and resume; a null intent lets Robolectric
     * build its default launch intent, which the reopen checks rely on.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Pauses the caller and starts the screen it opened; the test resumes the caller when it is back. */
    static <T extends Activity> ActivityController<T> visit(ActivityController<?> caller, Class<T> screen) {
        caller.pause();
        // Ui.next gives the intent the caller last started; the assertion makes a wrong navigation
        // fail here rather than at a later missing view.
        Intent next = Ui.next(caller.get());
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The child is built from that same intent, so any extras the caller put in it reach the
        // child.
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** Turns the date wheels of the showing dialog to the year and month, and confirms. */
    static void date(int year, int month) {
        List<WheelView> wheels = wheels();
        // The year wheel's index counts from 1940, so 2019 becomes index 79; the month wheel is
        // zero-based, so June becomes index 5.
        wheels.get(0).setCurrentItem(year - 1940);
        wheels.get(1).setCurrentItem(month - 1);
        // Without the confirm press the wheels move but the screen never receives the chosen date.
        confirm();
    }

    /** The year, month and day wheels of the showing date dialog. */
    static List<WheelView> wheels() {
        List<View> all = new ArrayList<>();
        // The whole decor view of the latest dialog is walked in preorder, so the wheels come out
        // in layout order: year, month, then day.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), all);
        List<WheelView> wheels = new ArrayList<>();
        for (View v : all) {
            if (v instanceof WheelView) wheels.add((WheelView) v);
        }
        return wheels;
    }

    /** Presses 確定 on the showing date dialog. */
    static void confirm() {
        List<View> all = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), all);
        for (View v : all) {
            // There is no break, so every button labelled 確定 in the dialog gets clicked, not only
            // the first.
            if (v instanceof Button && ((Button) v).getText().toString().equals("確定")) v.performClick();
        }
    }

    /** Opens a saved period: its start wheel shows the saved month, and a start after the saved end is refused. */
    static void refuseStartAfterEnd(ActivityController<?> detail, int periodRow, Class<? extends EducationPeriodActivity> screen,
            int savedYear, int savedMonth, int year, int month) {
        // Clicking the period row makes the detail screen start its period screen, which visit
        // then follows.
        detail.get().findViewById(periodRow).performClick();
        Activity period = visit(detail, screen).get();
        period.findViewById(R.id.hp_startdate_linearlayout).performClick();
        // The wheels must open on the saved start: a saved 2019-09 gives year index 79 and month
        // index 8.
        assertEquals(savedYear - 1940, wheels().get(0).getCurrentItem());
        assertEquals(savedMonth - 1, wheels().get(1).getCurrentItem());
        // The new start must lie after the record's saved end, so that saving the period is
        // refused.
        date(year, month);
        period.findViewById(R.id.titlebar_func_textview).performClick();
        Ui.dialogShowing("結束日期必須遲於開始日期");
        // The refused save keeps the period screen open, and the detail is resumed so the caller
        // can go on with it.
        assertFalse(period.isFinishing());
        detail.resume();
    }

    /**
     * Preorder depth-first walk: each view is added before its children, and every descendant of a
     * ViewGroup is included.
     */
    static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void personalInfoSavesANewSalary() {
        // The controller is kept so the screen can be resumed after the salary screen returns.
        ActivityController<PersonalInfoActivity> c = Robolectric.buildActivity(PersonalInfoActivity.class).setup();
        PersonalInfoActivity info = c.get();
        // Loading is asynchronous, so the test polls until both the salary and the other field
        // have arrived.
        Ui.waitFor("the profile", () -> Ui.texts(info).contains("18000") && Ui.texts(info).contains("商業"));
        assertTrue(Ui.texts(info), Ui.texts(info).contains("男性"));
        // the birthday wheel opens on the saved date: 確定 untouched keeps it, also on the 1st of a month
        info.findViewById(R.id.pinfo_birthday_linearlayout).performClick();
        confirm();
        assertTrue(Ui.texts(info), Ui.texts(info).contains("1995-03-15"));
        info.findViewById(R.id.pinfo_birthday_linearlayout).performClick();
        // Day index 0 selects the 1st; reopening and confirming without touching the wheels must
        // keep the 1st and not fall back to the saved day.
        wheels().get(2).setCurrentItem(0);
        confirm();
        info.findViewById(R.id.pinfo_birthday_linearlayout).performClick();
        confirm();
        assertTrue(Ui.texts(info), Ui.texts(info).contains("1995-03-01"));
        info.findViewById(R.id.pinfo_salary_linearlayout).performClick();
        SalaryActivity salary = visit(c, SalaryActivity.class).get();
        // Nine digits go past the salary's limit, so saving is refused with the 8-digit message
        // and the screen stays open.
        type(salary, R.id.salary_edittext, "123456789");
        salary.findViewById(R.id.titlebar_func_textview).performClick();
        Ui.dialogShowing("最多只能輸入8位數字.");
        type(salary, R.id.salary_edittext, "20000");
        salary.findViewById(R.id.titlebar_func_textview).performClick();
        assertTrue(salary.isFinishing());
        // The personal info screen is resumed only after the salary screen finishes, so that it
        // picks up the new salary before being saved.
        c.resume();
        type(info, R.id.pinfo_firstname_edittext, "小文");
        info.findViewById(R.id.titlebar_func_textview).performClick();
        ok("已儲存");
        assertTrue(info.isFinishing());
        // Reopening with a fresh activity reads the profile back from the server, which proves the
        // save reached it, not just the view.
        PersonalInfoActivity again = open(PersonalInfoActivity.class, null);
        Ui.waitFor("the saved profile", () -> Ui.texts(again).contains("20000") && Ui.texts(again).contains("小文"));
    }

    @Test
    public void educationIsListedAddedEditedAndDeleted() {
        ActivityController<EducationActivity> c = Robolectric.buildActivity(EducationActivity.class).setup();
        EducationActivity list = c.get();
        Ui.waitFor("the list", () -> Ui.texts(list).contains("香港大學"));
        // On the list, the title bar action starts the add form.
        list.findViewById(R.id.titlebar_func_textview).performClick();
        ActivityController<EducationDetailActivity> d = visit(c, EducationDetailActivity.class);
        EducationDetailActivity add = d.get();
        type(add, R.id.edetail_institute_edittext, "香港理工大學");
        add.findViewById(R.id.edetail_period_linearlayout).performClick();
        EducationPeriodActivity period = visit(d, EducationPeriodActivity.class).get();
        period.findViewById(R.id.hp_startdate_linearlayout).performClick();
        date(2019, 9);
        period.findViewById(R.id.hp_enddate_linearlayout).performClick();
        date(2018, 6);
        period.findViewById(R.id.titlebar_func_textview).performClick();
        Ui.dialogShowing("結束日期必須遲於開始日期");
        period.findViewById(R.id.hp_enddate_linearlayout).performClick();
        date(2021, 6);
        period.findViewById(R.id.titlebar_func_textview).performClick();
        assertTrue(period.isFinishing());
        d.resume();
        // Indexes 3 and 2 are the option rows chosen in each picker.
        pick(add, R.id.edetail_qualification_linearlayout, 3);
        pick(add, R.id.edetail_specification_linearlayout, 2);
        add.findViewById(R.id.titlebar_func_textview).performClick();
        ok("已儲存");
        assertTrue(add.isFinishing());
        c.resume();
        Ui.waitFor("the added school", () -> Ui.texts(list).contains("香港理工大學"));

        ListView rows = list.findViewById(R.id.education_listview);
        // Position 1 with id 1 opens the second row for editing.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        ActivityController<EducationDetailActivity> e = visit(c, EducationDetailActivity.class);
        EducationDetailActivity edit = e.get();
        // Waiting for a picker value shows the record's fields have loaded before the period is
        // opened.
        Ui.waitFor("the school's fields", () -> Ui.texts(edit).contains("電腦"));
        // This row's saved start is 2019-09, so a start of 2022-01 falls after its saved end and
        // must be refused.
        refuseStartAfterEnd(e, R.id.edetail_period_linearlayout, EducationPeriodActivity.class, 2019, 9, 2022, 1);
        type(edit, R.id.edetail_institute_edittext, "香港城市大學");
        edit.findViewById(R.id.titlebar_func_textview).performClick();
        ok("已儲存");
        c.resume();
        Ui.waitFor("the edited school", () -> Ui.texts(list).contains("香港城市大學"));

        // Deleting goes through two dialogs, the confirm question and then the done notice, before
        // the list reloads without the first school.
        rows.getChildAt(0).findViewById(R.id.listitem_delete_imageview).performClick();
        ok("確定刪除此項目？");
        ok("已刪除");
        Ui.waitFor("the deleted school gone", () -> !Ui.texts(list).contains("香港大學"));
    }

    @Test
    public void employmentIsListedAddedAsPresentEditedAndDeleted() {
        ActivityController<EmployHistoryListActivity> c = Robolectric.buildActivity(EmployHistoryListActivity.class).setup();
        EmployHistoryListActivity list = c.get();
        Ui.waitFor("the list", () -> Ui.texts(list).contains("嘉禾會計師行"));
        list.findViewById(R.id.titlebar_func_textview).performClick();
        ActivityController<EmployHistoryDetailActivity> d = visit(c, EmployHistoryDetailActivity.class);
        EmployHistoryDetailActivity add = d.get();
        // Saving an empty form is refused with the job title prompt before any other field is
        // checked.
        add.findViewById(R.id.dhistory_save_button).performClick();
        Ui.dialogShowing("請輸入職位名稱");
        type(add, R.id.hdetail_jobtitle_edittext, "程式設計員");
        pick(add, R.id.hdetail_jobnature_linearlayout, 3);
        add.findViewById(R.id.dhistory_period_linearlayout).performClick();
        HistoryPeriodActivity period = visit(d, HistoryPeriodActivity.class).get();
        period.findViewById(R.id.hp_startdate_linearlayout).performClick();
        date(2021, 1);
        period.findViewById(R.id.hp_enddate_linearlayout).performClick();
        // The end date picker offers a list instead of wheels; item 0 stands for "present", which
        // the form then shows as 至 現在.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        period.findViewById(R.id.titlebar_func_textview).performClick();
        // Resuming the detail form lets it show the period the period screen returned.
        d.resume();
        assertTrue(Ui.texts(add), Ui.texts(add).contains("至 現在"));
        type(add, R.id.hdetail_companyname_edittext, "明日科技有限公司");
        pick(add, R.id.dhistory_level_linearlayout, 1);
        add.findViewById(R.id.dhistory_save_button).performClick();
        ok("已儲存");
        c.resume();
        Ui.waitFor("the added job", () -> Ui.texts(list).contains("明日科技有限公司"));

        ListView rows = list.findViewById(R.id.history_listview);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        EmployHistoryDetailActivity edit = visit(c, EmployHistoryDetailActivity.class).get();
        Ui.waitFor("the job's fields", () -> Ui.texts(edit).contains("資訊科技") && Ui.texts(edit).contains("中級"));
        assertTrue(Ui.texts(edit), Ui.texts(edit).contains("至 現在"));
        type(edit, R.id.hdetail_companyname_edittext, "明日科技集團");
        edit.findViewById(R.id.dhistory_save_button).performClick();
        ok("已儲存");
        c.resume();
        Ui.waitFor("the edited job", () -> Ui.texts(list).contains("明日科技集團"));
        // Row 0 is the seeded job whose saved period starts 2017-07; a start of 2021-03 is after
        // its end.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        ActivityController<EmployHistoryDetailActivity> seeded = visit(c, EmployHistoryDetailActivity.class);
        Ui.waitFor("the seeded job's period", () -> Ui.texts(seeded.get()).contains("由 2017-07"));
        refuseStartAfterEnd(seeded, R.id.dhistory_period_linearlayout, HistoryPeriodActivity.class, 2017, 7, 2021, 3);
        // The list is resumed only after the seeded job's detail has been resumed and left, so the
        // rows are current before the delete.
        c.resume();

        rows.getChildAt(0).findViewById(R.id.listitem_delete_imageview).performClick();
        ok("確定刪除此項目？");
        ok("已刪除");
        Ui.waitFor("the deleted job gone", () -> !Ui.texts(list).contains("嘉禾會計師行"));
    }

    @Test
    public void resumeIsShownOpenedAndDeleted() {
        // The résumé screen is opened with the intent that the first row of the member menu
        // produces.
        ResumeActivity resume = open(ResumeActivity.class, menuRow(member(), 0));
        Ui.waitFor("the résumé", () -> Ui.texts(resume).contains("2026-11-01"));
        // The disclose switch starts on, as stored on the server.
        assertTrue(((Switch) resume.findViewById(R.id.resume_disclose_switch)).isChecked());
        resume.findViewById(R.id.resume_view_button).performClick();
        // The view button's intent is used to build the viewer, and the viewer's WebView must load
        // the static résumé page.
        ShowResumeActivity show = open(ShowResumeActivity.class, Ui.next(resume));
        assertEquals("https://www.careerboard.example/portal/static/resume.html",
                shadowOf((WebView) show.findViewById(R.id.showresume_webview)).getLastLoadedUrl());
        resume.findViewById(R.id.resume_delete_button).performClick();
        ok("確定刪除履歷表？");
        ok("已刪除履歷表");
        assertTrue(resume.isFinishing());
        // After deletion a reopened screen shows the upload instructions, and pressing view is
        // refused with a no-résumé dialog.
        ResumeActivity none = open(ResumeActivity.class, null);
        Ui.waitFor("the upload instructions", () -> Ui.texts(none).contains("上載你的履歷表"));
        none.findViewById(R.id.resume_view_button).performClick();
        Ui.dialogShowing("沒有履歷表");
    }

    @Test
    public void coverLetterIsShownAndSaved() {
        CoverLetterActivity letter = open(CoverLetterActivity.class, null);
        Ui.waitFor("the letter", () -> Ui.texts(letter).contains("希望有機會面試"));
        // Typing replaces the loaded letter; the reopened screen must show the new text read back
        // from the server.
        type(letter, R.id.coverletter_content_edittext, "本人具三年會計經驗，盼能加入貴公司。");
        letter.findViewById(R.id.titlebar_func_textview).performClick();
        ok("已儲存求職信");
        assertTrue(letter.isFinishing());
        CoverLetterActivity again = open(CoverLetterActivity.class, null);
        Ui.waitFor("the saved letter", () -> Ui.texts(again).contains("盼能加入貴公司"));
    }
}
