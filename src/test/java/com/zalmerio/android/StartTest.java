/*
 * Walks the app's start: a fresh launch goes from `SplashActivity` through the guide to
 * `MainActivity`, and a launch with `isFirstIn` stored false goes straight to main. Each step
 * takes the intent the previous screen started and builds the next screen from it. The first test
 * prints the main window's texts, checks the five tab titles and draws the window into
 * target/start.png, which needs the native graphics mode set on the class.
 */
package com.zalmerio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import com.zalmerio.android.activity.GuideActivity;
import com.zalmerio.android.activity.MainActivity;
import com.zalmerio.android.activity.SplashActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: SplashActivity, the guide on first launch, then MainActivity with its tabs. Prints the main
 * screen's texts and saves a screenshot to target/start.png. README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Before
    public void server() {
        Ui.serve();
    }

    @Test
    public void firstLaunchGoesThroughTheGuideToMain() throws Exception {
        // Robolectric gives each test empty preferences, so with no `isFirstIn` stored the splash
        // starts the guide.
        Intent guideIntent = Ui.next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewpager);
        int last = pager.getAdapter().getCount() - 1;
        // Jumping to the last page and idling the looper lets the pager lay out that page. It is
        // then told apart from its neighbours by the only click listener among the children.
        pager.setCurrentItem(last, false);
        ShadowLooper.idleMainLooper();
        View lastPage = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                lastPage = pager.getChildAt(i);
            }
        }
        assertNotNull(lastPage);
        lastPage.performClick();
        Intent mainIntent = Ui.next(guide);
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        // The main screen's job count arrives from the stub server, so the texts are read only
        // after "職位空缺" shows.
        Ui.waitFor("the job count", () -> Ui.texts(main).contains("職位空缺"));
        View screen = main.getWindow().getDecorView();
        String shown = Ui.texts(screen);
        System.out.println("MainActivity shows: " + shown);
        for (String tab : new String[] {"搜尋筍工", "快搵", "快請", "最新活動", "職場資訊"}) {
            assertTrue(tab + " in " + shown, shown.contains(tab));
        }

        // The bitmap takes the decor view's laid-out size. With native graphics, `draw` paints
        // real pixels into it.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // `mkdirs` creates target when it is missing, so opening the PNG stream does not fail.
        new File("target").mkdirs();
        try (FileOutputStream png = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    @Test
    public void laterLaunchesGoStraightToMain() {
        // With `isFirstIn` stored false before the splash starts, the next screen is main.
        RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", 0).edit()
                .putBoolean("isFirstIn", false).commit();
        Intent intent = Ui.next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    }
}
