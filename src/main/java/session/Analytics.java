package session;

import android.content.Context;

import java.util.HashMap;

import lib.analytics.event.EventType;

/**
 * Session tracking class.
 */
public class Analytics {
    /**
     * A single shared Core backs all the static calls.
     */
    private static Core core = new Core();

    /**
     * Facade methods that delegate to Core. Every log call passes true as the last argument.
     */
    public static String getSessionId() {
        return core.getSessionId();
    }


    /**
     * Tells the Session to set up and expects to have access to the Context.
     * @param context Context to use.
     */
    public static void init(Context context) {
        core.init(context);
    }

    /**
     * Tells the Session to stop tracking user analytics.
     */
    public static void pauseTracking() {
        // Pausing only delegates to Core. Whether queued events are kept is decided there.
        core.pause();
    }

    /**
     * Logs a particular event.
     * @param event Word representing what happened.
     */
    public static void logEvent(String event) {
        core.logEvent(event, true);
    }

    /**
     * Log a value based event.
     * @param event Word representing what happened.
     * @param value Value associated with the event.
     */
    public static void logEventWithValue(String event, String value) {
        core.logEvent(event, value, true);
    }

    /**
     * Tells the Session to resume tracking user analytics.
     */
    public static void resumeTracking() {
        core.resume();
    }

    /**
     * Log a screen view.
     * @param view Attributes of the view.
     */
    public static void logView(HashMap<String,String> view) {
        // Views and hidden views go through the map-based logEvent with their EventType.
        core.logEvent(EventType.VIEW, view, true);
    }

    /**
     * Log that a view was hidden.
     * @param view Attributes of the view.
     */
    public static void logHidden(HashMap<String,String> view) {
        core.logEvent(EventType.HIDDEN, view, true);
    }
}
