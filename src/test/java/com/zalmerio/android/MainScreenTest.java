/*
 * Robolectric tests of the main screen: the activity each of its five tabs shows, the login screen
 * and request code each title-bar button starts, and the side-menu row for each tab. start builds
 * the activity into the main field, and tab and opens read that field, so every test calls start
 * first.
 */
package com.zalmerio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import com.zalmerio.android.activity.JobPositionListActivity;
import com.zalmerio.android.activity.JobSearchActivity;
import com.zalmerio.android.activity.LoginActivity;
import com.zalmerio.android.activity.LoginQuickActivity;
import com.zalmerio.android.activity.LoginQuickERActivity;
import com.zalmerio.android.activity.MainActivity;
import com.zalmerio.android.activity.MyNewsActivity;
import com.zalmerio.android.activity.WenSearchActivity;
import com.zalmerio.android.activity.WhatHotActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The main screen (job A2): its tabs, the title-bar login buttons and the side menu of each tab. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private MainActivity main;

    @Before
    public void server() {
        Ui.serve();
    }

    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tabHost is static, so the wait needs it to be this activity's own tab host, holding all
        // five tabs, before any tab is clicked.
        Ui.waitFor("the tabs", () -> MainActivity.tabHost == main.findViewById(android.R.id.tabhost)
                && MainActivity.tabHost.getTabWidget().getTabCount() == 5);
    }

    /** Clicks the tab and returns the activity it shows. */
    private Activity tab(int index) {
        MainActivity.tabHost.getTabWidget().getChildTabViewAt(index).performClick();
        return Ui.currentTab(main);
    }

    private void opens(int button, Class<?> screen, int requestCode) {
        main.findViewById(button).performClick();
        // The started intent comes back with its request code; the screen is compared by class
        // name.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
    }

    @Test
    public void eachTabOpensItsScreen() {
        start();
        assertTrue(tab(1) instanceof WenSearchActivity);
        assertTrue(Ui.texts(main).contains("求職快揾"));
        assertTrue(tab(2) instanceof LoginQuickERActivity);
        assertTrue(Ui.texts(main).contains("求職快請"));
        assertTrue(tab(3) instanceof WhatHotActivity);
        assertTrue(tab(4) instanceof MyNewsActivity);
        assertTrue(tab(0) instanceof JobSearchActivity);
        assertEquals(View.VISIBLE, main.findViewById(R.id.titlebar_sidebar_imageview).getVisibility());
    }

    @Test
    public void titleBarButtonsOpenTheLoginScreens() {
        start();
        // The request codes are 1000 for login, 2000 for quick login and 2001 for the employer
        // quick login.
        opens(R.id.titlebar_login_imageview, LoginActivity.class, 1000);
        tab(1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.titlebar_login_quick_imageview).getVisibility());
        opens(R.id.titlebar_login_quick_imageview, LoginQuickActivity.class, 2000);
        // the employer icon is never shown (tab 快請 is the employer login), its click still opens it
        opens(R.id.titlebar_login_quick_er_imageview, LoginQuickERActivity.class, 2001);
    }

    @Test
    public void sideMenuFitsTheTabAndOpensAndCloses() {
        // Both tokens are stored before start, so each tab's side menu shows its signed-in member
        // rows.
        Ui.signIn("token", "seeker1token");
        Ui.signIn("tokenER", "employer1token");
        start();
        View sidebar = main.findViewById(R.id.titlebar_sidebar_imageview);
        String[] rows = {"資訊/文章", "快搵會員個人資料", "快請會員資料", "資訊/文章"};
        for (int i = 0; i < rows.length; i++) {
            // i % 3 visits tabs 0, 1, 2 and then 0 again, where the article row must show a second
            // time.
            Activity shown = tab(i % 3);
            if (i == 2) {
                // With the employer token set, tab 2 shows the posted-jobs list, not the employer
                // login.
                assertTrue(shown instanceof JobPositionListActivity);
            }
            sidebar.performClick();
            String row = rows[i];
            Ui.waitFor(row + " in the menu", () -> Ui.texts(main.getSlidingMenu()).contains(row));
            // A second click on the same icon closes the menu.
            sidebar.performClick();
            assertFalse(main.getSlidingMenu().isMenuShowing());
        }
    }
}
