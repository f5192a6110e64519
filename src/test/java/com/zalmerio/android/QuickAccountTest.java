/*
 * Robolectric tests of the quick job seeker's account flows: login, registration with work
 * experience and an SMS code, forgotten password reset, changing the mobile number and the
 * password, and logout. Each flow first enters a malformed mobile number or a mismatched password
 * and expects a refusal dialog, then enters valid data. Screens are built separately, so results
 * do not travel between them by themselves. Each chain is closed by hand through receiveResult,
 * innermost screen first, so each parent handles its child's outcome before its own result code is
 * read. The SMS code a verify screen expects is fetched from the local server's SMS endpoint for
 * the number used.
 */
package com.zalmerio.android;

import static com.zalmerio.android.QuickMemberTest.click;
import static com.zalmerio.android.QuickMemberTest.menuRow;
import static com.zalmerio.android.QuickMemberTest.open;
import static com.zalmerio.android.QuickMemberTest.pick;
import static com.zalmerio.android.QuickMemberTest.profile;
import static com.zalmerio.android.QuickMemberTest.quickTab;
import static com.zalmerio.android.QuickMemberTest.token;
import static com.zalmerio.android.QuickMemberTest.type;
import static com.zalmerio.android.QuickMemberTest.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import com.zalmerio.android.activity.ChangeMobileActivity;
import com.zalmerio.android.activity.ChangeMobileVerifyActivity;
import com.zalmerio.android.activity.ForgotPWMobileActivity;
import com.zalmerio.android.activity.ForgotPWVerifyActivity;
import com.zalmerio.android.activity.LoginQuickActivity;
import com.zalmerio.android.activity.MainActivity;
import com.zalmerio.android.activity.MemberPageQuickActivity;
import com.zalmerio.android.activity.PasswordChangeActivity;
import com.zalmerio.android.activity.RegistrationQuickActivity;
import com.zalmerio.android.activity.VerifyMobileActivity;
import com.zalmerio.android.activity.WorkExpActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Quick job seeker account: login, registration, forgotten password, mobile and password change, logout. */
@RunWith(RobolectricTestRunner.class)
public class QuickAccountTest {
    @Before
    public void server() {
        Ui.serve();
        // Marks the app as already launched once before any screen is built; commit writes
        // synchronously, so the main screen built later reads false.
        RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", 0).edit().putBoolean("isFirstIn", false).commit();
    }

    static String sms(String tel) {
        // Returns the code the local server issued for that number, which the test types into a
        // verify screen.
        return Ui.get("http://localhost/stub/sms?tel=" + tel);
    }

    /** Presses resend on a verify screen and waits for its toast. */
    static void resend(Activity verify) {
        click(verify, R.id.resend_button);
        // The resend is confirmed by its toast; the button must then be disabled until it can be
        // used again.
        Ui.waitFor("the resend", () -> "SMS已經送出,請查收".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(verify.findViewById(R.id.resend_button).isEnabled());
    }

    @Test
    public void seekerLogsIn() {
        MainActivity main = quickTab();
        click(main, R.id.titlebar_login_quick_imageview);
        LoginQuickActivity login = open(LoginQuickActivity.class, Ui.next(main));
        type(login, R.id.login_mobile_edittext, "1234567");
        type(login, R.id.login_password_edittext, "test1234");
        click(login, R.id.login_lgoin_button);
        yes("手提電話格式不正確");
        assertEquals(View.GONE, login.findViewById(R.id.loading_progressbar).getVisibility()); // the refused tap leaves no spinner
        type(login, R.id.login_mobile_edittext, "91234567");
        click(login, R.id.login_lgoin_button);
        yes("登入成功");
        assertTrue(login.isFinishing());
        // A successful login leaves a non-empty stored token.
        assertFalse(token().isEmpty());
        // the main screen shows the seeker's menu at once, with no tab change
        assertEquals(View.VISIBLE, main.findViewById(R.id.titlebar_sidebar_imageview).getVisibility());
        assertFalse(main.findViewById(R.id.titlebar_login_quick_imageview).isShown());
    }

    @Test
    public void registersWithSmsCode() {
        MainActivity main = quickTab();
        click(main, R.id.titlebar_login_quick_imageview);
        Intent toLogin = Ui.next(main);
        LoginQuickActivity login = open(LoginQuickActivity.class, toLogin);
        click(login, R.id.login_createaccount_textview);
        Intent toReg = Ui.next(login);
        RegistrationQuickActivity reg = open(RegistrationQuickActivity.class, toReg);
        type(reg, R.id.reg_firstname_edittext, "小美");
        type(reg, R.id.reg_lastname_edittext, "黃");
        // A 7-digit contact number is refused at the done button; it is corrected before the work
        // experience is added.
        type(reg, R.id.reg_contactno_edittext, "5123456");
        type(reg, R.id.reg_password_edittext, "pw123456");
        type(reg, R.id.reg_confirmpassword_edittext, "pw123456");
        click(reg, R.id.reg_done_button);
        yes("手提號碼格式不正確");
        type(reg, R.id.reg_contactno_edittext, "51234567");
        click(reg, R.id.work_exp_btn);
        Intent add = Ui.next(reg);
        WorkExpActivity exp = open(WorkExpActivity.class, add);
        // Saving with no fields set is refused with a toast asking for every starred option.
        click(exp, R.id.save_btn);
        assertEquals("必須選擇所有*選項", ShadowToast.getTextOfLatestToast());
        type(exp, R.id.reg_position_edittext, "售貨員");
        click(exp, R.id.qs_exp_linearlayout);
        pick(exp, 1);
        click(exp, R.id.save_btn);
        // The work experience screen's result intent is handed to the registration screen, which
        // shows it as the years and position summary.
        shadowOf(reg).receiveResult(add, Activity.RESULT_OK, shadowOf(exp).getResultIntent());
        assertTrue(Ui.texts(reg).contains("年資 : 1年以下\n職位 : 售貨員"));
        click(reg, R.id.reg_done_button);

        // With valid fields, done now starts the mobile verify screen.
        Intent toVerify = Ui.next(reg);
        VerifyMobileActivity verify = open(VerifyMobileActivity.class, toVerify);
        resend(verify);
        type(verify, R.id.confirm_mobile, sms("51234567"));
        click(verify, R.id.submit_button);
        Ui.waitFor("the verify screen to close", verify::isFinishing);
        // Results go back innermost first: verify to registration, registration's code to login,
        // login's code to main; only then does main show the registered dialog.
        shadowOf(reg).receiveResult(toVerify, Activity.RESULT_OK, shadowOf(verify).getResultIntent());
        shadowOf(login).receiveResult(toReg, shadowOf(reg).getResultCode(), null);
        shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        Ui.dialogShowing("己成功註冊");
        assertTrue(Ui.get("http://localhost/whistle/employee/profile?token=" + token()).contains("\"surname\":\"黃\""));
    }

    @Test
    public void resetsForgottenPassword() {
        MainActivity main = quickTab();
        click(main, R.id.titlebar_login_quick_imageview);
        LoginQuickActivity login = open(LoginQuickActivity.class, Ui.next(main));
        click(login, R.id.login_forgotpassword_textview);
        Intent toMobile = Ui.next(login);
        ForgotPWMobileActivity mobile = open(ForgotPWMobileActivity.class, toMobile);
        type(mobile, R.id.change_mobile, "7123456");
        click(mobile, R.id.submit_button);
        yes("手提電話格式不正確");
        type(mobile, R.id.change_mobile, "91234567");
        click(mobile, R.id.submit_button);
        Intent toVerify = Ui.next(mobile);
        ForgotPWVerifyActivity verify = open(ForgotPWVerifyActivity.class, toVerify);
        resend(verify);
        type(verify, R.id.confirm_code, sms("91234567"));
        type(verify, R.id.new_pw, "new12345");
        type(verify, R.id.confirm_new_pw, "new54321");
        click(verify, R.id.submit_button);
        yes("請輸入密碼"); // a mistyped confirm is refused
        type(verify, R.id.confirm_new_pw, "new12345");
        click(verify, R.id.submit_button);
        Ui.waitFor("the verify screen to close", verify::isFinishing);
        // The verify result goes to the mobile screen, whose code then goes to login; the login
        // screen shows the success dialog, after which the new password is used to log in.
        shadowOf(mobile).receiveResult(toVerify, Activity.RESULT_OK, shadowOf(verify).getResultIntent());
        shadowOf(login).receiveResult(toMobile, shadowOf(mobile).getResultCode(), null);
        yes("成功更改密碼");
        type(login, R.id.login_mobile_edittext, "91234567");
        type(login, R.id.login_password_edittext, "new12345");
        click(login, R.id.login_lgoin_button);
        Ui.dialogShowing("登入成功");
    }

    @Test
    public void changesMobileWithSmsCode() {
        MemberPageQuickActivity page = profile("侍應");
        // Tapping the contact number field on the member page starts the change screen.
        click(page, R.id.reg_contactno_edittext);
        Intent toChange = Ui.next(page);
        ChangeMobileActivity change = open(ChangeMobileActivity.class, toChange);
        type(change, R.id.change_mobile, "4123456");
        click(change, R.id.submit_button);
        yes("手提電話格式不正確");
        type(change, R.id.change_mobile, "51234567");
        click(change, R.id.submit_button);
        Intent toVerify = Ui.next(change);
        ChangeMobileVerifyActivity verify = open(ChangeMobileVerifyActivity.class, toVerify);
        type(verify, R.id.confirm_mobile, sms("51234567"));
        click(verify, R.id.submit_button);
        Ui.waitFor("the verify screen to close", verify::isFinishing);
        shadowOf(change).receiveResult(toVerify, Activity.RESULT_OK, shadowOf(verify).getResultIntent());
        // The change screen's result intent is passed on, so the page can show the new number it
        // carries.
        shadowOf(page).receiveResult(toChange, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        Ui.dialogShowing("已成功更改手提電話號碼");
        assertTrue(Ui.texts(page).contains("手提電話 | 51234567"));
    }

    @Test
    public void changesPassword() {
        MemberPageQuickActivity page = profile("侍應");
        click(page, R.id.reg_password_edittext);
        PasswordChangeActivity pw = open(PasswordChangeActivity.class, Ui.next(page));
        type(pw, R.id.pw, "test1234");
        type(pw, R.id.new_pw, "new12345");
        // A confirm that differs from the new password is refused with the general wrong or
        // missing field message.
        type(pw, R.id.confirm_new_pw, "new1234");
        click(pw, R.id.submit_button);
        yes("密碼不正確或未填寫所有欄位");
        type(pw, R.id.confirm_new_pw, "new12345");
        click(pw, R.id.submit_button);
        yes("已成功修改登入密碼");
        assertTrue(pw.isFinishing());
    }

    @Test
    public void seekerLogsOut() {
        // Picking the logout row brings up a confirm dialog; answering yes clears the token
        // asynchronously.
        MainActivity main = menuRow("登出");
        yes("你確定登出快搵會員?");
        Ui.waitFor("the token to go", () -> token().isEmpty());
        assertFalse(Ui.texts(main.getSlidingMenu()).contains("登出"));
        // After logout the side menu lacks the logout row and the static tab host is on tab index
        // 1.
        assertEquals(1, MainActivity.tabHost.getCurrentTab());
    }
}
