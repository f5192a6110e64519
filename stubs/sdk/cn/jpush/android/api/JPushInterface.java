// Stand-in for JPush (JPushInterface): registers nothing, so no push ever arrives.
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
