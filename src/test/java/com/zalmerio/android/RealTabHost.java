package com.zalmerio.android;

import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow only records tabs and never starts their activities; these shadows
 * (registered in robolectric.properties) let Android's real TabHost, TabSpec and LocalActivityManager run.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    /**
     * With no methods of its own, this shadow lets every TabSpec call run Android's code in place
     * of Robolectric's TabSpec shadow.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** Robolectric's ActivityThread has no system context, which this check reads; no SDK sandbox here. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // Always false, so every intent is started as an ordinary activity.
            return false;
        }
    }
}
