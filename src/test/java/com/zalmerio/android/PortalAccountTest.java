/*
 * Drives the portal's member screens end to end under Robolectric: each test builds activities
 * with Robolectric.buildActivity, fills fields, taps views, and checks the texts, dialogs and
 * results that follow. The helpers share one flow. login signs the test account in through
 * LoginActivity. member opens a MainActivity and waits for a signed-in side menu, and menu and
 * menuRow act on that sliding menu. member does not sign in by itself, so tests call login before
 * it. Dialogs are answered with ok, which presses the positive button and then idles the main
 * looper.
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
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import com.zalmerio.android.activity.AccountSettingActivity;
import com.zalmerio.android.activity.ChangePasswordActivity;
import com.zalmerio.android.activity.LoginActivity;
import com.zalmerio.android.activity.MainActivity;
import com.zalmerio.android.activity.JobAlertActivity;
import com.zalmerio.android.activity.JobDetailActivity;
import com.zalmerio.android.activity.RegistrationActivity;
import com.zalmerio.android.activity.RequestDetailActivity;
import com.zalmerio.android.activity.RequestListActivity;
import com.zalmerio.android.global.AppBase;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Portal member jobs: login (e-mail, social, auto, logout), registration, account, password, requests, alerts. */
@RunWith(RobolectricTestRunner.class)
public class PortalAccountTest {
    @Before
    public void server() {
        Ui.serve();
    }

    /**
     * Sets the text directly on the EditText with that id; no key events are sent. An id missing
     * from the activity's layout gives a NullPointerException.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Logs the portal test account in through the login screen (sessions set up as MainActivity does). */
    static void login() {
        ((AppBase) RuntimeEnvironment.getApplication()).initSessions();
        // Built without an intent, so no caller receives its result; success is judged only by the
        // screen finishing.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(screen, R.id.login_email_edittext, "demo@example.com");
        type(screen, R.id.login_password_edittext, "test1234");
        screen.findViewById(R.id.login_done_button).performClick();
        Ui.waitFor("the login", screen::isFinishing);
    }

    /** The main screen of a member who logged in before: its auto-login opens the member menu. */
    static MainActivity member() {
        // Nothing here signs in, so the menu only becomes signed in if a session from an earlier
        // login is still kept.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.waitFor("the member menu", () -> signedIn(main));
        return main;
    }

    /** The title's 登入 is hidden and the side menu holds the member rows. */
    static boolean signedIn(MainActivity main) {
        // Calling this opens the side menu as a side effect, because menu() clicks the sidebar
        // button when the menu is closed. Any visibility other than VISIBLE (INVISIBLE or GONE)
        // counts as hidden.
        return main.findViewById(R.id.titlebar_login_imageview).getVisibility() != View.VISIBLE && menu(main).contains("履歷表");
    }

    /** Taps a member row of the side menu (0 = 履歷表) and returns the screen it starts. */
    static Intent menuRow(MainActivity main, int row) {
        ListView rows = main.findViewById(R.id.item_listview);
        // The position is row + 1, so row 0 taps list position 1 and row 2 taps position 3. The
        // clicked view is passed as null.
        rows.performItemClick(null, row + 1, 0);
        return Ui.next(main);
    }

    static String menu(MainActivity main) {
        // Clicks only while the menu is closed, so repeated calls inside a wait do not press the
        // sidebar button again once it is open.
        if (!main.getSlidingMenu().isMenuShowing()) {
            main.findViewById(R.id.titlebar_sidebar_imageview).performClick();
        }
        return Ui.texts(main.getSlidingMenu());
    }

    /** Presses the OK button of the dialog that shows the text. */
    static void ok(String text) {
        ((AlertDialog) Ui.dialogShowing(text)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that work posted by the button's listener has run before the
        // caller's next step.
        ShadowLooper.idleMainLooper();
    }

    /** Opens a picker once its choices have loaded, and picks the row. */
    static void pick(Activity a, int picker, int row) {
        // The condition clicks the picker on every evaluation and retries until the latest dialog
        // is showing and contains dlg_listview. Picking before the choices load would find no
        // list.
        Ui.waitFor("the choices", () -> {
            a.findViewById(picker).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.dlg_listview) != null;
        });
        // Reads the latest dialog again; this is the one the last successful evaluation found.
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = d.findViewById(R.id.dlg_listview);
        // Position and id are both row, so row 3 picks the fourth choice.
        list.performItemClick(list, row, row);
        d.findViewById(R.id.dlg_done_button).performClick();
    }

    @Test
    public void loginOpensTheMemberMenuAutoLoginKeepsItLogoutEndsIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The login icon starts LoginActivity for a result. That intent is reused below so the
        // result can be delivered back to main.
        main.findViewById(R.id.titlebar_login_imageview).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(screen, R.id.login_email_edittext, "demo@example.com");
        screen.findViewById(R.id.login_done_button).performClick();
        // A login with only an e-mail must be refused with this dialog before the password is
        // typed.
        Ui.dialogShowing("請輸入密碼");
        type(screen, R.id.login_password_edittext, "test1234");
        screen.findViewById(R.id.login_done_button).performClick();
        Ui.waitFor("the login", screen::isFinishing);
        // Hands RESULT_OK back to main by hand, as Android would when the login screen closes.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        // The member menu is expected to show 1 right after 僱主查詢; this is the unread count that
        // employerRequestsAreListedReadAndDeleted later sees drop to 0.
        Ui.waitFor("the unread badge", () -> menu(main).contains("僱主查詢 | 1 | "));

        // A second MainActivity with no login step must come up signed in, so it depends on the
        // session kept from the first login.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.waitFor("the member menu after a restart", () -> signedIn(again));
        ListView rows = again.findViewById(R.id.item_listview);
        // The last row of the member menu is tapped as logout, and its confirmation dialog is
        // accepted.
        rows.performItemClick(rows, rows.getCount() - 1, 0);
        ok("確定登出？");
        Ui.waitFor("the guest menu", () -> !menu(again).contains("履歷表"));
        assertTrue(Ui.texts(again).contains("登入"));
    }

    @Test
    public void facebookAndGoogleSignInsLogInAndComeBackAtStart() {
        ((AppBase) RuntimeEnvironment.getApplication()).initSessions();
        // Runs the same round trip once per social button; each pass ends by logging out, so the
        // next pass starts as a guest.
        for (int button : new int[] {R.id.facebook_login_imageview, R.id.googleplus_login_button}) {
            LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
            screen.findViewById(button).performClick();
            Ui.waitFor("the social login", screen::isFinishing);
            // No fields are filled, so the button alone must complete the sign-in and set
            // RESULT_OK.
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Ui.waitFor("the member menu at start", () -> signedIn(main));
            ListView rows = main.findViewById(R.id.item_listview);
            rows.performItemClick(rows, rows.getCount() - 1, 0);
            ok("確定登出？");
        }
    }

    @Test
    public void registrationChecksTheEmailThenRegisters() {
        ((AppBase) RuntimeEnvironment.getApplication()).initSessions();
        LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        loginScreen.findViewById(R.id.login_register_button).performClick();
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class, Ui.next(loginScreen)).setup().get();
        // An address with no dot after the @ must be rejected before the other fields are checked.
        type(reg, R.id.reg_email_edittext, "new.user@example");
        reg.findViewById(R.id.reg_done_button).performClick();
        Ui.dialogShowing("電郵格式不正確");
        type(reg, R.id.reg_email_edittext, "new.user@example.com");
        type(reg, R.id.reg_password_edittext, "pass5678");
        type(reg, R.id.reg_confirmpassword_edittext, "pass5678");
        type(reg, R.id.reg_firstname_edittext, "小美");
        type(reg, R.id.reg_lastname_edittext, "黃");
        type(reg, R.id.reg_contactno_edittext, "61234567");
        // Rows 3, 1 and 0 of the qualification, experience and job-nature pickers; the assertion
        // below expects 學士 and 會計 among the chosen texts.
        pick(reg, R.id.reg_qualification_linearlayout, 3);
        pick(reg, R.id.reg_expericence_linearlayout, 1);
        pick(reg, R.id.reg_jobnature_linearlayout, 0);
        // The screen's texts are the assertion message, so a failure shows what was chosen.
        assertTrue(Ui.texts(reg), Ui.texts(reg).contains("學士") && Ui.texts(reg).contains("會計"));
        reg.findViewById(R.id.reg_done_button).performClick();
        ok("註冊成功");
        assertTrue(reg.isFinishing());
        // The login screen that opened registration is reused, so the new account must work
        // straight after registering.
        type(loginScreen, R.id.login_email_edittext, "new.user@example.com");
        type(loginScreen, R.id.login_password_edittext, "pass5678");
        loginScreen.findViewById(R.id.login_done_button).performClick();
        Ui.waitFor("the new member's login", loginScreen::isFinishing);
    }

    @Test
    public void accountSettingsShowTheEmailAndSaveTheDisclosure() {
        login();
        AccountSettingActivity as = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        Ui.waitFor("the account", () -> Ui.texts(as).contains("demo@example.com"));
        Switch disclose = as.findViewById(R.id.as_disclose_switch);
        // The test account starts with disclosure on; the click below turns it off.
        assertTrue(disclose.isChecked());
        disclose.performClick();
        as.findViewById(R.id.titlebar_func_textview).performClick();
        ok("已儲存");
        assertTrue(as.isFinishing());
        // A fresh screen reads the account again, so an unchecked switch proves the save was kept
        // rather than only shown.
        AccountSettingActivity back = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        Ui.waitFor("the account again", () -> Ui.texts(back).contains("demo@example.com"));
        assertFalse(((Switch) back.findViewById(R.id.as_disclose_switch)).isChecked());
    }

    @Test
    public void changePasswordChecksTheOldOneThenSaves() {
        login();
        AccountSettingActivity as = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        as.findViewById(R.id.as_changepassword_linearlayout).performClick();
        ChangePasswordActivity cp = Robolectric.buildActivity(ChangePasswordActivity.class, Ui.next(as)).setup().get();
        // A wrong old password must be refused with 密碼不正確 before any new password is considered.
        type(cp, R.id.cp_oldpassword_edittext, "wrong");
        cp.findViewById(R.id.titlebar_func_textview).performClick();
        Ui.dialogShowing("密碼不正確");
        type(cp, R.id.cp_oldpassword_edittext, "test1234");
        type(cp, R.id.cp_newpassword_edittext, "new5678");
        type(cp, R.id.cp_confirmpassword_edittext, "new5678");
        cp.findViewById(R.id.titlebar_func_textview).performClick();
        ok("已儲存");
        assertTrue(cp.isFinishing());
        // Logging in with the new password proves the change reached the account.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(screen, R.id.login_email_edittext, "demo@example.com");
        type(screen, R.id.login_password_edittext, "new5678");
        screen.findViewById(R.id.login_done_button).performClick();
        Ui.waitFor("a login with the new password", screen::isFinishing);
    }

    /**
     * Sends a three-event gesture along one row at height y: a down at fromX, one move halfway,
     * and an up at toX 20 ms later. With fromX equal to toX it acts as a tap. On a 1000-pixel-wide
     * list, from width - 10 to 10 goes 990, 500, 10.
     */
    static void swipe(View list, float y, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void employerRequestsAreListedReadAndDeleted() {
        login();
        MainActivity main = member();
        // Member row 2 opens the request list. The controller is kept so the list can be paused
        // while the detail is in front and resumed afterwards.
        ActivityController<RequestListActivity> c = Robolectric.buildActivity(RequestListActivity.class, menuRow(main, 2)).setup();
        RequestListActivity list = c.get();
        Ui.waitFor("the requests", () -> Ui.texts(list).contains("會計主任") && Ui.texts(list).contains("明日科技有限公司"));
        ListView rows = list.findViewById(R.id.requestlist_listview);
        View first = rows.getChildAt(0);
        // Vertical centre of the first visible row; for example, top 0 and height 120 give y = 60.
        // The same y is used for the delete swipe below.
        float y = first.getTop() + first.getHeight() / 2f;
        swipe(rows, y, 20, 20);
        // Pausing the list before the detail opens mirrors it being covered, so the resume below
        // runs the list's return path.
        c.pause();
        RequestDetailActivity detail = Robolectric.buildActivity(RequestDetailActivity.class, Ui.next(list)).setup().get();
        WebView web = detail.findViewById(R.id.requestdetail_webview);
        Ui.waitFor("the request", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("邀請你面試會計主任"));
        detail.findViewById(R.id.requestdetail_save_button).performClick();
        Intent job = Ui.next(detail);
        // The job opened from a request must carry the extra from = 5; 0 would mean the extra is
        // missing.
        assertEquals(5, job.getIntExtra("from", 0));
        JobDetailActivity jd = Robolectric.buildActivity(JobDetailActivity.class, job).setup().get();
        Ui.waitFor("the job", () -> Ui.texts(jd).contains("嘉禾會計師行"));
        // Resuming the list after the request has been read is expected to lower the count next to
        // 僱主查詢 from 1 to 0.
        c.resume();
        Ui.waitFor("the badge at 0", () -> menu(main).contains("僱主查詢 | 0 | "));

        // A right-to-left swipe over the same row asks to delete it; both the confirmation and the
        // result dialog are accepted.
        swipe(rows, y, rows.getWidth() - 10, 10);
        ok("確定刪除此項目？");
        ok("已刪除");
        assertFalse(Ui.texts(list).contains("會計主任"));
    }

    @Test
    public void jobAlertsChosenAtRegistrationAreShownAndSaved() {
        login();
        MainActivity main = member();
        // Member row 4 must start JobAlertActivity, which is checked by class name before the
        // screen is built.
        Intent fromMenu = menuRow(main, 4);
        assertEquals(JobAlertActivity.class.getName(), fromMenu.getComponent().getClassName());
        JobAlertActivity alerts = Robolectric.buildActivity(JobAlertActivity.class, fromMenu).setup().get();
        Switch daily = alerts.findViewById(R.id.jobalert_switch);
        // The switch must first load as checked for this account; toggling before the load would
        // race with it.
        Ui.waitFor("the member's alerts (registered with them on)", daily::isChecked);
        daily.performClick();
        alerts.findViewById(R.id.titlebar_func_textview).performClick();
        ok("已儲存");
        assertTrue(alerts.isFinishing());
        JobAlertActivity again = Robolectric.buildActivity(JobAlertActivity.class).setup().get();
        // The progress bar leaving view marks the load as done, and only then is the switch read.
        Ui.waitFor("the alerts read back", () -> again.findViewById(R.id.loading_progressbar).getVisibility() != View.VISIBLE);
        assertFalse(((Switch) again.findViewById(R.id.jobalert_switch)).isChecked());
    }
}
