/*
 * Robolectric tests of the employer flows on the main screen's third tab: login, registration with
 * an SMS code, password reset, the terms screen, the posted-jobs list and the applicants for a
 * job. Each screen started for a result is built from the intent that started it, and its result
 * is handed back by hand with receiveResult, since the test runs that step itself. Sign-in state
 * lives in the "user" shared preferences under tokenER, which the helpers read or set. The helpers
 * build on one another: postedJobs signs in and opens the tab, and applicants opens a job from
 * that list.
 */
package com.zalmerio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import app.model.Job;
import com.zalmerio.android.activity.EmployerDetailActivity;
import com.zalmerio.android.activity.EmployerInfoPageActivity;
import com.zalmerio.android.activity.ForgotPWMobileERActivity;
import com.zalmerio.android.activity.ForgotPWVerifyERActivity;
import com.zalmerio.android.activity.JobPositionListActivity;
import com.zalmerio.android.activity.JobPositionListDetailMainActivity;
import com.zalmerio.android.activity.KuaiqingActivity;
import com.zalmerio.android.activity.MainActivity;
import com.zalmerio.android.activity.QingSelectItemActivity;
import com.zalmerio.android.activity.QingTiaokuanActivity;
import com.zalmerio.android.activity.RegistrationQuickERActivity;
import com.zalmerio.android.activity.VerifyMobileActivityER;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Employer jobs D1-D7 (tab 快請): login, registration, forgot password, terms gate, posted jobs, applicants. */
@RunWith(RobolectricTestRunner.class)
public class EmployerTest {
    @Before
    public void server() {
        Ui.serve();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * The stored employer token; it is empty when none is stored, and a non-empty value is what
     * the tests take as signed in.
     */
    private static String tokenER() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).getString("tokenER", "");
    }

    /** MainActivity switched to tab 快請; returns the activity the tab shows. */
    private static Activity employerTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tabHost is static, so the wait checks that it belongs to this activity and not to one
        // built earlier.
        Ui.waitFor("the tabs", () -> MainActivity.tabHost != null && MainActivity.tabHost.getContext() == main);
        // Index 2 is the 快請 tab; it is set directly instead of by a click.
        MainActivity.tabHost.setCurrentTab(2);
        return Ui.currentTab(main);
    }

    @Test
    public void employerLogsIn() {
        Activity login = employerTab();
        // A first click with the fields empty must show the phone-number prompt, which is closed
        // before typing.
        click(login, R.id.login_lgoin_button);
        Ui.dialogShowing("請輸入手提電話").findViewById(R.id.btn_yes).performClick();
        type(login, R.id.login_email_edittext, "98765432");
        type(login, R.id.login_password_edittext, "test1234");
        click(login, R.id.login_lgoin_button);
        Ui.dialogShowing("登入成功").findViewById(R.id.btn_yes).performClick();
        Intent main = Ui.next(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Login restarts the main screen with recreate_position 2, so it comes back on this tab;
        // -1 is the default when the extra is absent.
        assertEquals(2, main.getIntExtra("recreate_position", -1));
        assertTrue(tokenER().length() > 0);
    }

    @Test
    public void employerRegistersWithSmsCode() {
        Activity login = employerTab();
        click(login, R.id.login_createaccount_textview);
        // The registration screen is built from the intent the login screen started, so its extras
        // match a real launch.
        RegistrationQuickERActivity reg = Robolectric.buildActivity(RegistrationQuickERActivity.class, Ui.next(login)).setup().get();
        type(reg, R.id.reg_contactno_edittext, "51234567");
        type(reg, R.id.reg_firstname_edittext, "嘉明");
        type(reg, R.id.reg_lastname_edittext, "何");
        type(reg, R.id.reg_password_edittext, "pw123456");
        type(reg, R.id.reg_confirmpassword_edittext, "pw123456");
        type(reg, R.id.reg_address_edittext, "觀塘道1號");
        click(reg, R.id.reg_done_button);
        // Submitting without an industry shows the choose-industry dialog first.
        Ui.dialogShowing("請選擇行業").findViewById(R.id.btn_yes).performClick();
        click(reg, R.id.qs_jobindustry_linearlayout);
        Intent pick = Ui.next(reg);
        QingSelectItemActivity picker = Robolectric.buildActivity(QingSelectItemActivity.class, pick).setup().get();
        // Clicking row 0 sets the picker's result intent, which is passed to the registration
        // screen by hand; that row's text is 飲食.
        shadowOf((ListView) picker.findViewById(R.id.qingselect_listview)).performItemClick(0);
        shadowOf(reg).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertTrue(Ui.texts(reg).contains("飲食"));
        ((CheckBox) reg.findViewById(R.id.agreerule)).setChecked(true);
        ((CheckBox) reg.findViewById(R.id.agreecollect)).setChecked(true);
        // With the industry and both checkboxes set, submit starts the verify screen instead of
        // showing a dialog.
        click(reg, R.id.reg_done_button);
        Intent next = Ui.next(reg);
        VerifyMobileActivityER verify = Robolectric.buildActivity(VerifyMobileActivityER.class, next).setup().get();
        // The number in the stub URL must match the contact number typed above, so the code
        // belongs to this registration.
        type(verify, R.id.confirm_mobile, Ui.get("http://localhost/stub/sms?tel=51234567"));
        click(verify, R.id.submit_button);
        // The verify screen finishes once the code is accepted; its result is then given to the
        // registration screen, which finishes and leaves a token.
        Ui.waitFor("the verify screen to close", verify::isFinishing);
        shadowOf(reg).receiveResult(next, Activity.RESULT_OK, shadowOf(verify).getResultIntent());
        assertTrue(reg.isFinishing());
        assertTrue(tokenER().length() > 0);
    }

    @Test
    public void employerResetsForgottenPassword() {
        Activity login = employerTab();
        click(login, R.id.login_forgotpassword_textview);
        Intent forgot = Ui.next(login);
        ForgotPWMobileERActivity mobile = Robolectric.buildActivity(ForgotPWMobileERActivity.class, forgot).setup().get();
        // Four digits fail the format check and bring up the dialog; the eight-digit number below
        // gets through.
        type(mobile, R.id.change_mobile, "1234");
        click(mobile, R.id.submit_button);
        Ui.dialogShowing("手提電話格式不正確").findViewById(R.id.btn_yes).performClick();
        type(mobile, R.id.change_mobile, "98765432");
        click(mobile, R.id.submit_button);
        Intent next = Ui.next(mobile);
        ForgotPWVerifyERActivity verify = Robolectric.buildActivity(ForgotPWVerifyERActivity.class, next).setup().get();
        type(verify, R.id.confirm_code, Ui.get("http://localhost/stub/sms?tel=98765432"));
        type(verify, R.id.new_pw, "new12345");
        type(verify, R.id.confirm_new_pw, "new12345");
        click(verify, R.id.submit_button);
        Ui.waitFor("the verify screen to close", verify::isFinishing);
        // Two results go back by hand, first from verify to the mobile screen and then from the
        // mobile screen to login, with null data; the success dialog on login comes only after the
        // second.
        shadowOf(mobile).receiveResult(next, Activity.RESULT_OK, shadowOf(verify).getResultIntent());
        assertTrue(mobile.isFinishing());
        shadowOf(login).receiveResult(forgot, Activity.RESULT_OK, null);
        Ui.dialogShowing("成功更改密碼");
    }

    @Test
    public void termsGateLeadsToPostingAJob() {
        // The built main activity is not kept; the terms screen is then built on its own with
        // position 2.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), QingTiaokuanActivity.class).putExtra("position", 2);
        Activity terms = Robolectric.buildActivity(QingTiaokuanActivity.class, tab).setup().get();
        assertTrue(Ui.texts(terms).contains("快請服務條款"));
        click(terms, R.id.qingtiaokuan_ok_button);
        // Accepting the terms starts the job-posting screen.
        assertEquals(KuaiqingActivity.class.getName(), Ui.next(terms).getComponent().getClassName());
    }

    /** Tab 快請 with the seeded employer signed in: the list of posted jobs, loaded. */
    private static JobPositionListActivity postedJobs() {
        // The token is stored before the tab is built, so the tab shows the posted-jobs list
        // rather than the login form; the cast fails if it does not.
        Ui.signIn("tokenER", "employer1token");
        JobPositionListActivity list = (JobPositionListActivity) employerTab();
        Ui.waitFor("the employer's jobs", () -> Ui.texts(list).contains("分店經理"));
        return list;
    }

    private static Intent tapRow(Activity a, int position) {
        // performItemClick takes an adapter position; the intent this starts is returned for the
        // caller to build.
        shadowOf((ListView) a.findViewById(R.id.item_listview)).performItemClick(position);
        return Ui.next(a);
    }

    /** The applicants of 廚房幫工 (4th newest job), opened from the posted-jobs list. */
    private static JobPositionListDetailMainActivity applicants() {
        // Positions start at 0, so 3 is the fourth row.
        Intent intent = tapRow(postedJobs(), 3);
        JobPositionListDetailMainActivity a = Robolectric.buildActivity(JobPositionListDetailMainActivity.class, intent).setup().get();
        Ui.waitFor("the applicants", () -> Ui.texts(a).contains("陳 大文"));
        return a;
    }

    @Test
    public void postedJobsShowOnTheEmployerTabAndPageOnToTheEnd() {
        JobPositionListActivity jobs = postedJobs();
        String shown = Ui.texts(jobs);
        assertTrue(shown, shown.contains("灣仔 | 全職 | 月薪 $25000-$30000 | 過戶出糧"));
        ListView list = jobs.findViewById(R.id.item_listview);
        int firstPage = list.getCount();
        // 21 jobs: the last one comes with page 2 when the list is scrolled to its end
        Ui.waitFor("page 2 at the end of the list", () -> {
            // Inside the wait, each pass drags by 80% of the list height with a negative sign and
            // then rechecks, until exactly one more item is counted.
            QuickSearchTest.drag(list, -list.getHeight() * 0.8f);
            return list.getCount() == firstPage + 1;
        });
        // Index firstPage - 1 still holds the last job of the first page after loading, so the new
        // job went to the end; the cast works because the adapter holds Job items.
        assertEquals("秋季點心師傅", ((Job) list.getItemAtPosition(firstPage - 1)).getTitle());
    }

    @Test
    public void applicantsForAJob() {
        String shown = Ui.texts(applicants());
        assertTrue(shown, shown.contains("廚房幫工 | 修改職位內容/暫停刊登 | 陳 大文 | 新"));
    }

    private static void contact(Activity detail, int row) {
        click(detail, R.id.employee_contact_button);
        // The contact button shows a popup, and the row with the given id in its content view is
        // clicked.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row).performClick();
    }

    @Test
    public void applicantDetailContactAndSuitable() {
        JobPositionListDetailMainActivity list = applicants();
        // the employer's profile 學歷 row loads the education list first, and keeps it
        EmployerInfoPageActivity profile = Robolectric.buildActivity(EmployerInfoPageActivity.class).setup().get();
        click(profile, R.id.reg_qualification_linearlayout);
        assertEquals(QingSelectItemActivity.class.getName(), Ui.next(profile).getComponent().getClassName());
        Intent intent = tapRow(list, 0);
        EmployerDetailActivity detail = Robolectric.buildActivity(EmployerDetailActivity.class, intent).setup().get();
        // The detail screen's education row is waited for, since its text can appear after setup.
        Ui.waitFor("the education", () -> Ui.texts(detail).contains("學歷 | 中學"));
        assertTrue(Ui.texts(detail), Ui.texts(detail).contains("行業 : 飲食"));
        assertTrue(Ui.texts(detail).contains("91234567 | 電郵 | seeker@example.com"));
        contact(detail, R.id.tel_layout);
        // Calling opens a tel: URI with the applicant's number.
        assertEquals("tel:91234567", Ui.next(detail).getDataString());
        contact(detail, R.id.whatsapp_layout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.waitFor("the toast", () -> "WhatsApp 沒有安裝".equals(ShadowToast.getTextOfLatestToast()));
        click(detail, R.id.employee_match_button);
        // Confirming the applicant as suitable closes the detail screen; its null result is passed
        // back by hand, and the list then marks the applicant with a star.
        Ui.dialogShowing("確定此求職者合適?").findViewById(R.id.btn_yes).performClick();
        Ui.waitFor("the detail screen to close", detail::isFinishing);
        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, null);
        Ui.waitFor("the star", () -> Ui.texts(list).contains("陳 大文 | ★"));
    }
}
