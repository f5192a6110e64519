/*
 * Walks an employer through the app's own screens under Robolectric: every test starts signed in,
 * builds a screen with Robolectric.buildActivity(...).setup(), types and clicks through its views,
 * and opens each following screen by building the expected class from the intent Ui.next returns
 * for the current one. Most paths to a job run from the posted-jobs list to that job's applicants
 * screen and then its modify button, which leads to the detail pager for a live job or to the
 * repost form for an expired one. Picker and package screens do not answer their opener here, so
 * each result is read from the child's shadow and handed back with receiveResult. Several tests
 * build a fresh list or profile screen to check what a new screen shows rather than what the form
 * still holds.
 */
package com.zalmerio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.support.v4.view.ViewPager;
import app.model.Job;
import com.android.vending.billing.PlayBilling;
import com.zalmerio.android.activity.ChangeMobileERActivity;
import com.zalmerio.android.activity.ChangeMobileVerifyERActivity;
import com.zalmerio.android.activity.EmployerInfoPageActivity;
import com.zalmerio.android.activity.JobPositionListActivity;
import com.zalmerio.android.activity.JobPositionListDetailMainActivity;
import com.zalmerio.android.activity.KuaiqingActivity;
import com.zalmerio.android.activity.KuaiqingActivityMain;
import com.zalmerio.android.activity.MainActivity;
import com.zalmerio.android.activity.MainCalanderActivity;
import com.zalmerio.android.activity.ModifyJobActivity;
import com.zalmerio.android.activity.NewSelectEmployMethodActivity;
import com.zalmerio.android.activity.NewSelectHoursActivity;
import com.zalmerio.android.activity.NewSelectSalaryERActivity;
import com.zalmerio.android.activity.PasswordChangeERActivity;
import com.zalmerio.android.activity.QingSelectItemActivity;
import com.zalmerio.android.activity.QingSelectRegionActivity;
import com.zalmerio.android.activity.SelectPackageActivityPostJob;
import com.zalmerio.android.activity.SelectPackageActivityResult;
import com.zalmerio.android.activity.WenJobDetailEmployerMainActivity;
import com.zalmerio.android.global.AppBase;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Employer jobs D8-D15 (tab 快請): own job, edit, re-post/delete, post, profile, mobile, password, logout. */
@RunWith(RobolectricTestRunner.class)
public class EmployerJobsTest {
    @Before
    public void server() {
        Ui.serve();
        // Runs before every test. The stored "tokenER" entry is what
        // aRejectedSessionSignsTheEmployerOutInsteadOfPostingANewJob later replaces with
        // "expiredtoken", and what both sign-out tests expect to find emptied.
        Ui.signIn("tokenER", "employer1token");
    }

    /**
     * The cast makes this usable only on EditText views; any other view id fails with a
     * ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * getChildAt counts only rows that have been laid out, so row must be one of the visible rows.
     * On a freshly built list it equals the adapter position, which is passed as both position and
     * id.
     */
    private static void tap(Activity a, int list, int row) {
        ListView lv = a.findViewById(list);
        lv.performItemClick(lv.getChildAt(row), row, row);
    }

    /**
     * Confirms the dialog showing this text through its btn_yes button, so the dialog must have
     * that button for the test to go on.
     */
    private static void ok(String dialogText) {
        Ui.dialogShowing(dialogText).findViewById(R.id.btn_yes).performClick();
    }

    /** The posted-jobs list (tab 快請) once loaded, newest first. */
    private static ListView postedJobs() {
        // More than one row is awaited because the callers that loop over this list read only the
        // rows before the last one and treat those as Job items.
        JobPositionListActivity list = Robolectric.buildActivity(JobPositionListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.item_listview);
        Ui.waitFor("the posted jobs", () -> lv.getCount() > 1);
        return lv;
    }

    /** The applicants screen of one posted job, opened from the posted-jobs list. */
    private static JobPositionListDetailMainActivity applicants(String title) {
        // Linear scan by title with no bound, so a title that is not listed ends the test in an
        // exception rather than an assertion failure.
        ListView lv = postedJobs();
        int pos = 0;
        while (!((Job) lv.getItemAtPosition(pos)).getTitle().equals(title)) pos++;
        // No row view is passed, so the list's click handling has to work from the position alone.
        lv.performItemClick(null, pos, pos);
        // The list's context is the JobPositionListActivity that postedJobs built, which is the
        // activity whose started intent is read.
        Intent next = Ui.next((Activity) lv.getContext());
        return Robolectric.buildActivity(JobPositionListDetailMainActivity.class, next).setup().get();
    }

    /**
     * The same modifyBtn as in expiredJob, but for a job whose applicants screen offers pausing,
     * so the test opens the employer's detail pager from it.
     */
    private static WenJobDetailEmployerMainActivity ownJob(String title) {
        JobPositionListDetailMainActivity detail = applicants(title);
        click(detail, R.id.modifyBtn);
        return Robolectric.buildActivity(WenJobDetailEmployerMainActivity.class, Ui.next(detail)).setup().get();
    }

    private static ModifyJobActivity expiredJob(String title) {
        JobPositionListDetailMainActivity detail = applicants(title);
        // Confirms the applicants screen offers delete or repost, which is the state in which
        // modifyBtn is followed into ModifyJobActivity.
        assertTrue(Ui.texts(detail).contains("刪除/重新刊登"));
        click(detail, R.id.modifyBtn);
        return Robolectric.buildActivity(ModifyJobActivity.class, Ui.next(detail)).setup().get();
    }

    /** Opens a picker from a form row, lets the user choose in it, and hands its result back to the form. */
    private static <T extends Activity> void pick(Activity form, int row, Class<T> picker, Consumer<T> choose) {
        click(form, row);
        // The same intent object is later passed to receiveResult, which looks up the request code
        // the form used when it started that intent, so the form must have started it for a
        // result.
        Intent i = Ui.next(form);
        T p = Robolectric.buildActivity(picker, i).setup().get();
        // choose runs before the result is read, so whatever the picker sets on its confirm click
        // is what the form receives.
        choose.accept(p);
        shadowOf(form).receiveResult(i, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    private static void backToMainTab(Activity a) {
        Intent main = Ui.next(a);
        // Every successful save or delete in these tests ends by starting MainActivity rather than
        // by finishing the form.
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The default of -1 makes a missing extra fail; 2 is the employer tab, the same index
        // mainOnEmployerTab selects.
        assertEquals(2, main.getIntExtra("recreate_position", -1));
    }

    private static MainActivity mainOnEmployerTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity.tabHost is static and may still point at the tab host of a MainActivity
        // built earlier, so the wait is for it to be this instance's and to carry all five tabs.
        Ui.waitFor("the tabs", () -> MainActivity.tabHost == main.findViewById(android.R.id.tabhost)
                && MainActivity.tabHost.getTabWidget().getChildCount() == 5);
        MainActivity.tabHost.setCurrentTab(2);
        // Runs the work the tab switch posted to the main looper, so the employer tab's content
        // exists before the caller clicks in it.
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static EmployerInfoPageActivity profile() {
        EmployerInfoPageActivity page = Robolectric.buildActivity(EmployerInfoPageActivity.class).setup().get();
        // Each call builds a new page, so a second call shows only what a fresh page loads, not
        // the fields typed on the first one.
        Ui.waitFor("the profile", () -> Ui.texts(page).contains("志強"));
        return page;
    }

    @Test
    public void employerPausesTheJobShownAndResumesIt() {
        WenJobDetailEmployerMainActivity job = ownJob("分店經理");
        assertTrue(Ui.texts(job).contains("月薪 $25000-$30000"));
        ((ViewPager) job.findViewById(R.id.item_viewpager)).setCurrentItem(1, false); // swiped on to 洗碗工
        click(job, R.id.pauseBtn);
        backToMainTab(job);
        // The swiped-to job now offers resuming while the opened job still offers pausing, showing
        // the button followed the page.
        assertTrue(Ui.texts(applicants("洗碗工")).contains("修改職位內容/重新刊登"));
        assertTrue(Ui.texts(applicants("分店經理")).contains("修改職位內容/暫停刊登"));
        job = ownJob("洗碗工");
        assertTrue(Ui.texts(job).contains("重新刊登"));
        click(job, R.id.pauseBtn);
        backToMainTab(job);
        assertTrue(Ui.texts(applicants("洗碗工")).contains("修改職位內容/暫停刊登"));
        // the button follows the page shown: swiped on to the paused 早更收銀員, it resumes that job
        job = ownJob("茶餐廳樓面侍應");
        // The move is relative to the page the pager opened on, because the next page is taken to
        // be the paused job.
        ViewPager pager = job.findViewById(R.id.item_viewpager);
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        assertTrue(Ui.texts(PortalJobsTest.current(job)).contains("早更收銀員"));
        assertTrue(Ui.texts(job).contains("重新刊登"));
        click(job, R.id.pauseBtn);
        backToMainTab(job);
        assertTrue(Ui.texts(applicants("早更收銀員")).contains("修改職位內容/暫停刊登"));
    }

    @Test
    public void employerEditsAJob() {
        WenJobDetailEmployerMainActivity job = ownJob("水吧師傅");
        click(job, R.id.modifyBtn);
        KuaiqingActivityMain form = Robolectric.buildActivity(KuaiqingActivityMain.class, Ui.next(job)).setup().get();
        assertTrue(Ui.texts(form).contains("2026-11-21"));
        // A title of a single space is expected to be refused just like an empty one.
        type(form, R.id.kuaiqing_title_edittext, " ");
        click(form, R.id.kuaiqing_ok_button);
        ok("請輸入職位名稱");
        type(form, R.id.kuaiqing_title_edittext, "咖啡師");
        pick(form, R.id.kuaiqing_publish_selected_layout, MainCalanderActivity.class, p -> {
            ((DatePicker) p.findViewById(R.id.calander_datepicker)).updateDate(2026, 11, 24);
            click(p, R.id.titlebar_func_textview);
        });
        assertTrue(Ui.texts(form).contains("2026-12-24"));
        click(form, R.id.kuaiqing_ok_button);
        backToMainTab(form);
        assertTrue(Ui.texts(ownJob("咖啡師")).contains("2026-12-24"));
    }

    @Test
    public void employerRepostsAnExpiredJobInsideTheSubscription() {
        ModifyJobActivity form = expiredJob("暑期侍應");
        // An emptied content field must be refused before the date and save are tried.
        type(form, R.id.kuaiqing_content_edittext, "");
        click(form, R.id.kuaiqing_ok_button);
        ok("請輸入工作內容");
        type(form, R.id.kuaiqing_content_edittext, "暑假樓面工作，學生歡迎。");
        // postingDate(form, 6, 1) sets 2026-06-01, which lies inside the subscription, so no
        // package screen is expected.
        postingDate(form, 6, 1); // the subscription runs from 2026-01-01 to 2026-06-30
        click(form, R.id.kuaiqing_ok_button);
        // The repost form finishes itself here instead of starting MainActivity as other saves do.
        Ui.waitFor("the form to close", form::isFinishing);
        // The expired record is kept and a new Active one of the same title appears, in the order
        // the list gives them.
        assertEquals(List.of("Expired", "Active"), statuses("暑期侍應"));
    }

    @Test
    public void aRepostOutsideTheSubscriptionIsPostedOnlyOnceItsPackageIsPaid() {
        ModifyJobActivity form = expiredJob("暑期侍應");
        // Only the hours change; the posting date the form already carries is what puts this
        // repost outside the subscription.
        evening(form);
        click(form, R.id.kuaiqing_ok_button); // dated 2026-07-01: a package is needed
        SelectPackageActivityPostJob packages = packages(form);
        click(packages, R.id.package_ok_button);
        Ui.dialogShowing("付款未完成"); // Google Play answers unpaid
        // An unpaid answer leaves the package screen open with a cancelled result, so nothing
        // reaches the form.
        assertFalse(packages.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(packages).getResultCode());
        // No new record yet: posting waits on a paid package.
        assertEquals(List.of("Expired"), statuses("暑期侍應"));

        // From here the billing call answers paid, so the second press sets an OK result that the
        // form receives below.
        PlayBilling.answerPaidForTests(true);
        click(packages, R.id.package_ok_button);
        // Handed back by hand as pick does, using the package screen's own starting intent as the
        // request.
        shadowOf(form).receiveResult(packages.getIntent(), shadowOf(packages).getResultCode(), shadowOf(packages).getResultIntent());
        Ui.waitFor("the form to close", form::isFinishing);
        String shown = Ui.texts(ownJob("暑期侍應")); // the hours on the form, and the job's own region
        assertTrue(shown, shown.contains("地點 | 旺角 | 薪金 | 薪金面議 | 出糧 | 現金支付 | 受僱形式 | 臨時 | 工作時段 | 晚上"));
    }

    @Test
    public void employerDeletesAnExpiredJob() {
        ModifyJobActivity form = expiredJob("暑期侍應");
        // Delete asks for confirmation first; only the confirmed dialog removes the job.
        click(form, R.id.kuaiqing_del_button);
        ok("確定刪除此刊登此職位?");
        backToMainTab(form);
        ListView lv = postedJobs();
        // Every row before the last is checked, so the title must be gone from the whole loaded
        // list, not only from the top.
        for (int i = 0; i < lv.getCount() - 1; i++) {
            assertFalse(((Job) lv.getItemAtPosition(i)).getTitle().equals("暑期侍應"));
        }
    }

    /** The new-job form (刊登工作 on the employer tab), filled in but for its posting date. */
    private static KuaiqingActivity newJobForm() {
        // The post button sits on the employer tab's title bar, which is why the tab is selected
        // first.
        MainActivity main = mainOnEmployerTab();
        click(main, R.id.ll_titlebar_postjob);
        KuaiqingActivity form = Robolectric.buildActivity(KuaiqingActivity.class, Ui.next(main)).setup().get();
        type(form, R.id.kuaiqing_title_edittext, "外賣店務員");
        type(form, R.id.kuaiqing_content_edittext, "負責外賣包裝及接聽電話。");
        // Category takes the first row and region the second; the picks are checked only through
        // the summary asserted below and the region shown on the posted job.
        pick(form, R.id.kuaiqing_category_linearlayout, QingSelectItemActivity.class, p -> tap(p, R.id.qingselect_listview, 0));
        pick(form, R.id.kuaiqing_location_linearlayout, QingSelectRegionActivity.class, p -> tap(p, R.id.region_listView, 1));
        evening(form);
        pick(form, R.id.reg_empm_linearlayout, NewSelectEmployMethodActivity.class, p -> {
            tap(p, R.id.item_listview, 1);
            click(p, R.id.titlebar_func_textview);
        });
        // The salary picker is confirmed untouched, so its default of negotiable pay is what the
        // form shows.
        pick(form, R.id.kuaiqing_salary_linearlayout, NewSelectSalaryERActivity.class, p -> click(p, R.id.titlebar_func_textview));
        // The posting date is left unset so that each test can either check the missing-date
        // message or choose a date inside or outside the subscription.
        assertTrue(Ui.texts(form).contains("餐飲 | 僱用形式 | 兼職 | 工作時間 | 晚上 | 薪金 | 薪金面議"));
        return form;
    }

    /** Picks 晚上 as the form's hours. */
    private static void evening(Activity form) {
        // Row 2 of the hours list is the evening choice; the picker only returns once its
        // title-bar button is clicked.
        pick(form, R.id.kuaiqing_hours_linearlayout, NewSelectHoursActivity.class, p -> {
            tap(p, R.id.item_listview, 2);
            click(p, R.id.titlebar_func_textview);
        });
    }

    /**
     * Takes a 1-based month and always the year 2026; for example (3, 2) becomes updateDate(2026,
     * 2, 2), which is 2 March.
     */
    private static void postingDate(Activity form, int month, int day) {
        pick(form, R.id.kuaiqing_publish_selected_layout, MainCalanderActivity.class, p -> {
            ((DatePicker) p.findViewById(R.id.calander_datepicker)).updateDate(2026, month - 1, day);
            click(p, R.id.titlebar_func_textview);
        });
    }

    /** The package screen the form opened, with its first package ticked. */
    private static SelectPackageActivityPostJob packages(Activity form) {
        // Checks that the form's next screen is the package chooser before building it, so a form
        // that posted at once fails here.
        Intent pick = Ui.next(form);
        assertEquals(SelectPackageActivityPostJob.class.getName(), pick.getComponent().getClassName());
        SelectPackageActivityPostJob packages = Robolectric.buildActivity(SelectPackageActivityPostJob.class, pick).setup().get();
        // Waits for the package list to load, because the radio button below is found in its first
        // laid-out row.
        Ui.waitFor("the packages", () -> Ui.texts(packages).contains("單次刊登 30日 | HK$300"));
        ((ListView) packages.findViewById(R.id.package_listview)).getChildAt(0).findViewById(R.id.my_rb).performClick();
        return packages;
    }

    /** The statuses of the employer's posted jobs with this title, newest first. */
    private static List<String> statuses(String title) {
        ListView lv = postedJobs();
        List<String> found = new ArrayList<>();
        for (int i = 0; i < lv.getCount() - 1; i++) {
            Job job = (Job) lv.getItemAtPosition(i);
            // String.valueOf turns a missing status into "null" instead of failing, so the
            // assertion then shows it.
            if (job.getTitle().equals(title)) found.add(String.valueOf(job.getStatus()));
        }
        return found;
    }

    @Test
    public void employerPostsANewJobInsideTheSubscription() {
        KuaiqingActivity form = newJobForm();
        click(form, R.id.kuaiqing_ok_button);
        // Saving without a posting date is refused with a dialog before anything is sent.
        ok("請選擇刊登時間");
        // 2 March 2026 lies inside the subscription, so the form returns straight to the employer
        // tab without a package screen.
        postingDate(form, 3, 2);
        click(form, R.id.kuaiqing_ok_button);
        backToMainTab(form);
        String shown = Ui.texts(ownJob("外賣店務員"));
        assertTrue(shown, shown.contains("灣仔 | 薪金 | 薪金面議"));
    }

    @Test
    public void aRejectedSessionSignsTheEmployerOutInsteadOfPostingANewJob() {
        KuaiqingActivity form = newJobForm();
        postingDate(form, 3, 2);
        // The session is swapped only after the form is filled, so the rejection comes from the
        // save request itself.
        Ui.signIn("tokenER", "expiredtoken");
        click(form, R.id.kuaiqing_ok_button);
        Ui.dialogShowing("重新登入");
        // The default "x" tells a missing key apart from one that was emptied; the test requires
        // the stored token to be emptied.
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).getString("tokenER", "x"));
    }

    @Test
    public void aNewJobOutsideTheSubscriptionIsPostedOnceItsPackageIsPaid() {
        KuaiqingActivity form = newJobForm();
        // 20 December 2026 lies past the subscription, so saving opens the package screen.
        postingDate(form, 12, 20);
        click(form, R.id.kuaiqing_ok_button);
        SelectPackageActivityPostJob packages = packages(form);
        // Set before the first press, so the package screen answers paid right away and the form
        // goes on to post.
        PlayBilling.answerPaidForTests(true);
        click(packages, R.id.package_ok_button);
        shadowOf(form).receiveResult(packages.getIntent(), shadowOf(packages).getResultCode(), shadowOf(packages).getResultIntent());
        backToMainTab(form);
        assertEquals(List.of("Active"), statuses("外賣店務員"));
    }

    @Test
    public void employerEditsTheProfile() {
        EmployerInfoPageActivity page = profile();
        assertTrue(Ui.texts(page).contains("2026-01-01 - 2026-06-30"));
        // An address without a domain is refused before anything is saved.
        type(page, R.id.reg_email_edittext, "boss@");
        click(page, R.id.reg_done_button);
        ok("電郵格式不正確");
        type(page, R.id.reg_email_edittext, "boss@haomei.example");
        type(page, R.id.reg_company_edittext, "好味冰室有限公司");
        click(page, R.id.reg_done_button);
        ok("成功修改個人資料");
        click(page, R.id.kuaiqing_package_id_linearlayout);
        Intent pick = Ui.next(page);
        SelectPackageActivityResult packages = Robolectric.buildActivity(SelectPackageActivityResult.class, pick).setup().get();
        Ui.waitFor("the packages", () -> Ui.texts(packages).contains("月費計劃"));
        // The second package row is picked on this screen, unlike packages(), which ticks the
        // first.
        tap(packages, R.id.package_listview, 1);
        click(packages, R.id.package_ok_button);
        Ui.dialogShowing("付款未完成"); // Google Play answers unpaid: the screen stays
        assertFalse(packages.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(packages).getResultCode());
        // A fresh profile still shows the new company, so the saved profile does not depend on the
        // failed payment.
        assertTrue(Ui.texts(profile()).contains("好味冰室有限公司"));
    }

    @Test
    public void employerChangesMobile() {
        EmployerInfoPageActivity page = profile();
        click(page, R.id.mobile);
        Intent first = Ui.next(page);
        ChangeMobileERActivity mobile = Robolectric.buildActivity(ChangeMobileERActivity.class, first).setup().get();
        // A four-digit number is refused by the change-mobile screen itself before any code is
        // sent.
        type(mobile, R.id.change_mobile, "1234");
        click(mobile, R.id.submit_button);
        ok("手提電話格式不正確");
        type(mobile, R.id.change_mobile, "91112222");
        click(mobile, R.id.submit_button);
        Intent second = Ui.next(mobile);
        ChangeMobileVerifyERActivity verify = Robolectric.buildActivity(ChangeMobileVerifyERActivity.class, second).setup().get();
        click(verify, R.id.resend_button);
        Ui.waitFor("the SMS sent again", () -> "SMS已經送出,請查收".equals(ShadowToast.getTextOfLatestToast()));
        // The code is fetched by its phone number over HTTP, so it must be the one sent by the
        // latest resend.
        type(verify, R.id.confirm_mobile, Ui.get("http://localhost/stub/sms?tel=91112222"));
        click(verify, R.id.submit_button);
        Ui.waitFor("the code to be accepted", verify::isFinishing);
        // Results go back inner first: the change-mobile screen's result code and intent are read
        // only after it has received the verify screen's.
        shadowOf(mobile).receiveResult(second, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
        shadowOf(page).receiveResult(first, shadowOf(mobile).getResultCode(), shadowOf(mobile).getResultIntent());
        assertTrue(Ui.texts(page).contains("手提電話 | 91112222"));
        assertTrue(Ui.texts(profile()).contains("手提電話 | 91112222"));
    }

    @Test
    public void employerChangesPassword() {
        EmployerInfoPageActivity page = profile();
        click(page, R.id.passwordchange);
        PasswordChangeERActivity pw = Robolectric.buildActivity(PasswordChangeERActivity.class, Ui.next(page)).setup().get();
        // The new password and its confirmation differ here, which is the first refusal expected.
        type(pw, R.id.pw, "test1234");
        type(pw, R.id.new_pw, "new12345");
        type(pw, R.id.confirm_new_pw, "new54321");
        click(pw, R.id.submit_button);
        ok("密碼不正確或未填寫所有欄位");
        type(pw, R.id.pw, "wrong999");
        // Only the fields that change are retyped; the new password typed earlier is kept for the
        // next presses.
        type(pw, R.id.confirm_new_pw, "new12345");
        click(pw, R.id.submit_button);
        ok("舊密碼不正確");
        type(pw, R.id.pw, "test1234");
        click(pw, R.id.submit_button);
        Ui.dialogShowing("己成功修改登入密碼");
    }

    @Test
    public void employerLogsOut() {
        MainActivity main = mainOnEmployerTab();
        // Opening the side menu posts work to the main looper, which has to run before the menu
        // fragment's view exists.
        click(main, R.id.titlebar_sidebar_imageview);
        ShadowLooper.idleMainLooper();
        View menu = main.getSupportFragmentManager().findFragmentById(R.id.behindmenu_frameQER).getView();
        ListView lv = menu.findViewById(R.id.item_listview);
        int row = 0;
        while (!Ui.texts(lv.getChildAt(row)).contains("登出")) row++;
        lv.performItemClick(lv.getChildAt(row), row, row);
        // Logging out recreates MainActivity, so the old instance is destroyed and a new one takes
        // its place.
        Ui.waitFor("Main to be recreated", main::isDestroyed);
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).getString("tokenER", "x"));
        // The new MainActivity is read from the application object, since the test holds only the
        // destroyed one.
        MainActivity again = ((AppBase) main.getApplication()).mainActivity;
        // Robolectric's recreate drops the recreate_position extra that switches the new Main to this tab.
        MainActivity.tabHost.setCurrentTab(2);
        ShadowLooper.idleMainLooper();
        // The employer tab of the new MainActivity shows a login screen once the token is gone.
        assertTrue(Ui.texts(again).contains("忘記密碼"));
    }
}
