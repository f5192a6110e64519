/*
 * Inflates every layout resource, found by reflection on the generated layout class, inside a
 * plain fragment activity, so each view class that a layout names must load in the test runtime.
 */
package com.zalmerio.android;

import static org.junit.Assert.assertNotNull;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every layout inflates with the view classes it names. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Each public static field holds a layout id, and getInt(null) reads it without an
        // instance.
        for (Field f : R.layout.class.getFields()) {
            try {
                // Passing a parent without attaching lets layout params resolve without adding the
                // view.
                assertNotNull(inflater.inflate(f.getInt(null), new FrameLayout(activity), false));
            } catch (RuntimeException e) {
                // The field name is added, so a failure says which layout broke.
                throw new AssertionError("layout " + f.getName(), e);
            }
        }
    }
}
