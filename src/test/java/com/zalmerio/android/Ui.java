package com.zalmerio.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.zalmerio.android.activity.MainActivity;
import com.android.vending.billing.PlayBilling;
import com.google.android.gms.common.api.GoogleApiClient;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import stub.StubServer;

/** What the job tests share: the stub server, waiting on the main looper, reading what a screen shows. */
public final class Ui {
    private Ui() {}

    /** Starts the stub server once and puts its state back to the seed data; no Google account signed in yet, nothing paid. */
    public static void serve() {
        StubServer.start();
        get("http://localhost/stub/reset");
        // Static fields outlive a single test, so they are cleared here as well.
        GoogleApiClient.signedInAccount = null;
        PlayBilling.answerPaidForTests(false);
    }

    /** A plain GET to the stub server, e.g. for the SMS code it sent: /stub/sms?tel=... */
    public static String get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        } catch (Exception e) {
            // Any failure, including a refused connection or an HTTP error, fails the test with
            // the URL as its message.
            throw new AssertionError(url, e);
        }
    }

    /** Runs the main looper in small steps until the condition holds (HTTP replies arrive on it). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // At most 200 rounds: about 10 s of looper clock and 4 s of real sleep before the test
        // fails.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Real time for the HTTP threads to finish and post their replies; idling alone
                // only advances the looper clock.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the activity starts another one, and returns its intent. */
    public static Intent next(Activity activity) {
        // A one-element array because the lambda can only capture effectively final locals;
        // getNextStartedActivity removes the intent it returns, so it is kept here.
        Intent[] started = new Intent[1];
        waitFor("an activity started from " + activity,
                () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The visible texts of a view tree, joined by " | ". */
    public static String texts(View v) {
        StringBuilder out = new StringBuilder();
        texts(v, out);
        return out.toString();
    }

    private static void texts(View v, StringBuilder out) {
        // GONE and INVISIBLE views are skipped with all their children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; every text is followed by the separator, so two texts give "A
        // | B | ".
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The activity that the main screen's current tab shows. */
    public static Activity currentTab(MainActivity main) {
        // Reads the private field by name, so renaming it in MainActivity breaks this; TabHost
        // starts each intent tab under its tag, so the tag finds that tab's activity.
        return ((LocalActivityManager) ReflectionHelpers.getField(main, "localActivityManager"))
                .getActivity(MainActivity.tabHost.getCurrentTabTag());
    }

    public static String texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** Waits for a dialog that shows the text, and returns it. */
    public static Dialog dialogShowing(String text) {
        Dialog[] d = new Dialog[1];
        waitFor("a dialog showing " + text, () -> {
            // Only the latest dialog is checked; an older dialog still showing the text does not
            // count.
            d[0] = ShadowDialog.getLatestDialog();
            return d[0] != null && d[0].isShowing() && texts(d[0].getWindow().getDecorView()).contains(text);
        });
        return d[0];
    }

    /** Stores a quick job seeker's (key "token") or an employer's (key "tokenER") token, as their logins do. */
    public static void signIn(String key, String token) {
        // commit rather than apply, so the token is stored before the next screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString(key, token).commit();
    }
}
