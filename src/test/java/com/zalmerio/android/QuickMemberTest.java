/*
 * Drives the quick job seeker screens under Robolectric against the stub server, resetting it and
 * marking the first launch as done before each test. The static helpers chain into each test's
 * flow: `menuRow` signs in the seeded seeker and taps a side menu row, `open` checks the intent
 * the last screen started and then builds that screen from it, and `yes` waits for a dialog and
 * confirms it. `Ui.next` takes each started intent off the screen that started it, so a test calls
 * it once per screen change, in the order the app starts them. Results from pickers and editors
 * are handed back by hand with `receiveResult`, since Robolectric delivers none between separately
 * built activities.
 */
package com.zalmerio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.zalmerio.android.activity.LoginQuickActivity;
import com.zalmerio.android.activity.MainActivity;
import com.zalmerio.android.activity.MemberPageQuickActivity;
import com.zalmerio.android.activity.MemberPageQuickApplyActivity;
import com.zalmerio.android.activity.QingSelectItemActivity;
import com.zalmerio.android.activity.WenJobDetailActivity;
import com.zalmerio.android.activity.WenJobRecordDetailActivity;
import com.zalmerio.android.activity.WenJobRecordListActivity;
import com.zalmerio.android.activity.WorkExpActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Quick job seeker: quick apply, the "suitable" notice, application history, member profile. */
@RunWith(RobolectricTestRunner.class)
public class QuickMemberTest {
    @Before
    public void server() {
        Ui.serve();
        // Storing `isFirstIn` false is the same setting that makes `SplashActivity` skip the guide
        // in `StartTest`, so every launch here counts as a later one.
        RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", 0).edit().putBoolean("isFirstIn", false).commit();
    }

    /**
     * The cast throws `ClassCastException` if the id names a view that is not an `EditText`.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void yes(String text) {
        // Fails with a timeout unless a showing dialog contains the text within `waitFor`'s 200
        // rounds.
        Ui.dialogShowing(text).findViewById(R.id.btn_yes).performClick();
    }

    /** Starts the screen an intent names, after checking it names that screen. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // `getComponent()` is null for an implicit intent, which throws here. The intent is then
        // reused to build the screen, so its extras reach it.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String token() {
        // This gives "" when no token is stored, which is how
        // `rejectedSessionOnTheProfileSignsOut` sees the sign-out.
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).getString("token", "");
    }

    /** MainActivity switched to tab 快搵. */
    static MainActivity quickTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.tabHost.setCurrentTab(1);
        return main;
    }

    /** The seeded seeker signed in, tab 快搵 shown, its side menu row with this title tapped. */
    static MainActivity menuRow(String title) {
        // The token is stored before `MainActivity` is built, so the screens read a signed-in
        // seeker.
        Ui.signIn("token", "seeker1token");
        MainActivity main = quickTab();
        click(main, R.id.titlebar_sidebar_imageview);
        ListView rows = main.getSlidingMenu().findViewById(R.id.item_listview);
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row is built fresh from the adapter rather than taken with `getChildAt`, so
            // rows the list has not laid out are searched too. Its position is passed as both
            // position and id.
            View v = rows.getAdapter().getView(i, null, rows);
            if (Ui.texts(v).contains(title)) {
                rows.performItemClick(v, i, i);
                return main;
            }
        }
        // The failure message lists every text the side menu shows, to show what was there
        // instead.
        throw new AssertionError(title + " not in " + Ui.texts(main.getSlidingMenu()));
    }

    /** The member profile from the side menu, once it shows the career row of this position. */
    static MemberPageQuickActivity profile(String position) {
        MainActivity main = menuRow("快搵會員個人資料");
        MemberPageQuickActivity page = open(MemberPageQuickActivity.class, Ui.next(main));
        // The profile loads asynchronously. Both the career row and the education text must appear
        // before fields are touched.
        Ui.waitFor("the profile", () -> Ui.texts(page).contains("職位 : " + position) && Ui.texts(page).contains("中學"));
        return page;
    }

    /** Opens a picker the screen starts, taps its row and hands the pick back. */
    static void pick(Activity screen, int row) {
        // The same intent is passed to `receiveResult`, which matches it to the request code the
        // screen used when starting the picker.
        Intent i = Ui.next(screen);
        QingSelectItemActivity picker = open(QingSelectItemActivity.class, i);
        shadowOf((ListView) picker.findViewById(R.id.qingselect_listview)).performItemClick(row);
        shadowOf(screen).receiveResult(i, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    static void popupRow(int id) {
        // The popup opened last is taken from the application shadow, and the row with this id
        // inside it is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    @Test
    public void quickApplyAsksForLoginThenSendsTheProfile() {
        Activity tab = Ui.currentTab(quickTab());
        ListView jobs = tab.findViewById(R.id.wensearch_listview);
        // The quick job list fills only once the server's reply is run on the main looper.
        Ui.waitFor("the quick jobs", () -> jobs.getChildCount() > 0);
        jobs.performItemClick(jobs.getChildAt(0), 0, 0);
        WenJobDetailActivity detail = open(WenJobDetailActivity.class, Ui.next(tab));
        click(detail, R.id.apply_button);
        popupRow(R.id.submitID_layout);
        // Applying while signed out asks for a login first. Confirming it starts
        // `LoginQuickActivity` from the detail screen.
        yes("請先登入快搵會員");
        LoginQuickActivity login = open(LoginQuickActivity.class, Ui.next(detail));
        type(login, R.id.login_mobile_edittext, "61234567"); // registered without 學歷 (education 0)
        type(login, R.id.login_password_edittext, "test1234");
        click(login, R.id.login_lgoin_button);
        yes("登入成功");

        ((ViewPager) detail.findViewById(R.id.item_viewpager)).setCurrentItem(1, false);
        Ui.waitFor("the next job", () -> Ui.texts(detail).contains("早上開舖前清潔。"));
        click(detail, R.id.apply_button);
        popupRow(R.id.submitID_layout);
        MemberPageQuickApplyActivity form = open(MemberPageQuickApplyActivity.class, Ui.next(detail));
        Ui.waitFor("the profile", () -> Ui.texts(form).contains("職位 : 倉務員"));
        // An empty first name is rejected with "請輸入名字" before any confirmation is asked.
        type(form, R.id.reg_firstname_edittext, "");
        click(form, R.id.reg_done_button);
        yes("請輸入名字");
        type(form, R.id.reg_firstname_edittext, "陳");
        click(form, R.id.reg_done_button);
        yes("確定申請此職位");
        yes("資料已經送出");
        assertTrue(form.isFinishing());
        // This reads the stub server's history for the token the login stored, proving the
        // application reached the server.
        assertTrue(Ui.get("http://localhost/whistle/employee/apply_history?token=" + token()).contains("店舖清潔員"));
    }

    @Test
    public void suitableNoticeLeadsToTheStarredRecord() {
        // `seeker2token` is stored before `MainActivity` is built, so the quick tab shows the
        // "suitable" dialog when it loads.
        Ui.signIn("token", "seeker2token");
        MainActivity main = quickTab();
        yes("有1位僱主覺得你的求職申請合適");
        // Confirming the notice makes the current tab's activity, not `MainActivity`, start the
        // record list.
        WenJobRecordListActivity list = open(WenJobRecordListActivity.class, Ui.next(Ui.currentTab(main)));
        ListView rows = list.findViewById(R.id.item_listview);
        Ui.waitFor("the history", () -> Ui.texts(list).contains("申請日期 : 2026-12-03"));
        // Only the first two rows are checked. Each must be starred exactly when its text contains
        // 倉務員, and the row's texts are used as the failure message.
        for (int i = 0; i < 2; i++) {
            View row = rows.getChildAt(i);
            boolean starred = row.findViewById(R.id.listitem_wenjoblist_star_textview).getVisibility() == View.VISIBLE;
            assertEquals(Ui.texts(row), Ui.texts(row).contains("倉務員"), starred);
        }
    }

    @Test
    public void historyDeletesTickedRecordsAndOpensOne() {
        MainActivity main = menuRow("快搵求職記錄");
        WenJobRecordListActivity list = open(WenJobRecordListActivity.class, Ui.next(main));
        Ui.waitFor("the history", () -> Ui.texts(list).contains("零售店務員") && Ui.texts(list).contains("廚房幫工"));
        // Deleting with nothing ticked still asks for confirmation first, then answers with a
        // second dialog asking for at least one record.
        click(list, R.id.titlebar_checkbox_quick_imageview);
        click(list, R.id.delete_button);
        yes("你確定要刪除求職紀錄?");
        yes("最少剔選一個記錄");
        ListView rows = list.findViewById(R.id.item_listview);
        ((CheckBox) rows.getChildAt(0).findViewById(R.id.my_rb)).setChecked(true);
        click(list, R.id.delete_button);
        yes("你確定要刪除求職紀錄?");
        Ui.waitFor("the record to go", () -> !Ui.texts(list).contains("零售店務員"));

        // After the deletion, the first row is another record, whose detail then shows the kitchen
        // duties.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        WenJobRecordDetailActivity detail = open(WenJobRecordDetailActivity.class, Ui.next(list));
        assertTrue(Ui.texts(detail).contains("協助廚師備料及清潔廚房。"));
        click(detail, R.id.apply_button);
        popupRow(R.id.tel_layout);
        // The tel row starts an intent whose data is the employer's number as a `tel:` URI.
        assertEquals("tel:98765432", Ui.next(detail).getDataString());
    }

    @Test
    public void profileEditsACareerRowAndSaves() {
        MemberPageQuickActivity page = profile("侍應");
        assertTrue(Ui.texts(page).contains("陳 | 名 | 大文 | 手提電話 | 91234567"));
        // A malformed email stops the save with "電郵格式不正確". The valid address is typed before
        // editing the career row, so the later save passes.
        type(page, R.id.reg_email_edittext, "seeker@example");
        click(page, R.id.reg_done_button);
        yes("電郵格式不正確");
        type(page, R.id.reg_email_edittext, "seeker@example.com");
        LinearLayout careers = page.findViewById(R.id.blank_linear_layout);
        careers.getChildAt(0).performClick();
        Intent edit = Ui.next(page);
        WorkExpActivity row = open(WorkExpActivity.class, edit);
        assertTrue(Ui.texts(row).contains("飲食 | 工種* | 餐飲 | 年資* | 1至3年"));
        type(row, R.id.reg_position_edittext, "樓面侍應");
        click(row, R.id.save_btn);
        // The edited row is handed back by hand. The profile then shows the new position under the
        // unchanged years.
        shadowOf(page).receiveResult(edit, Activity.RESULT_OK, shadowOf(row).getResultIntent());
        assertTrue(Ui.texts(page).contains("年資 : 1至3年\n職位 : 樓面侍應"));
        click(page, R.id.reg_done_button);
        // This only waits for the success dialog and leaves it unanswered.
        Ui.dialogShowing("成功修改個人資料");

        // Reopening builds a fresh `MainActivity` and profile, so the new position can only come
        // from the server.
        MemberPageQuickActivity again = profile("樓面侍應");
        assertTrue(Ui.texts(again).contains("年資 : 1至3年\n職位 : 樓面侍應"));
    }

    @Test
    public void rejectedSessionOnTheProfileSignsOut() {
        MainActivity main = menuRow("快搵會員個人資料");
        // The token is replaced after the menu tap but before the profile opens, so the profile's
        // request carries the expired token.
        Ui.signIn("token", "expiredtoken");
        MemberPageQuickActivity page = open(MemberPageQuickActivity.class, Ui.next(main));
        yes("重新登入");
        assertTrue(page.isFinishing());
        // Confirming "重新登入" closes the profile and empties the stored token.
        assertEquals("", token());
    }
}
