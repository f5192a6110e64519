package session;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import lib.analytics.data.Response;
import lib.analytics.event.EventType;

import org.json.JSONObject;

/**
 * The app's own analytics engine behind Analytics. Its tasks run in order on one background
 * thread. Events are kept in memory with the session id, the time and the level, and written as
 * JSON lines to analytics.log in the app's files dir: every minute in the foreground, when the app
 * leaves the foreground, and after a crash report.
 * State: resume enters the foreground and pause leaves it; logged views count up and hidden views
 * count down. In the foreground the level is the active level, which becomes USER (ACTIVE_USER
 * while views are counted) after 3 seconds there; in the background it is the base level, or USER
 * while views are still counted. A session ends after 30 minutes in the background.
 */
public class Core {
    static final String LOG_FILE = "analytics.log";
    /**
     * 30 * 60 * 1000 = 1,800,000 ms.
     */
    static final long SESSION_TIMEOUT = 30 * 60 * 1000L;
    /**
     * 60 * 1000 = 60,000 ms between foreground flushes, and the delay before a failed write is
     * retried.
     */
    static final long FLUSH_PERIOD = 60 * 1000L;

    /**
     * Views logged minus hidden views; above 0 means views are counted.
     */
    final AtomicInteger counter = new AtomicInteger();
    boolean foregroundActive;
    SessionLevel baseLevel = SessionLevel.INACTIVE;
    SessionLevel activeLevel = SessionLevel.INACTIVE;
    SessionLevel level = SessionLevel.INACTIVE;
    UiState uiState = UiState.INACTIVE;
    Thread.UncaughtExceptionHandler previousHandler;
    /**
     * Non-null while the stop after the first seconds in the foreground is pending.
     */
    Runnable delayedStop;
    final TaskHandler handler = new TaskHandler();
    final Dispatcher dispatcher = new Dispatcher();

    private Context context;
    /**
     * Volatile because caller threads read it through getSessionId and unqueued events while the
     * engine's thread replaces it.
     */
    private volatile String sessionId;
    private long lastActive;
    private final Store store = new Store();
    private final SessionTimer timer = new SessionTimer();
    private final StopScheduler scheduler = new StopScheduler();
    /**
     * Milliseconds spent in each UI state and level, by ordinal, and when the current one began.
     */
    private final long[] uiTime = new long[UiState.values().length];
    private final long[] levelTime = new long[SessionLevel.values().length];
    /**
     * elapsedRealtime ignores wall-clock changes, unlike currentTimeMillis, which is used for
     * lastActive and event times.
     */
    private long uiSince = SystemClock.elapsedRealtime();
    private long levelSince = uiSince;

    public String getSessionId() {
        return sessionId;
    }

    public void init(Context context) {
        // The application context is kept so no Activity is held.
        this.context = context.getApplicationContext();
        handler.post(new InitTask(this));
    }

    public void pause() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Leaves the foreground and recomputes the level in one task, so no other engine
                // task runs in between.
                new ForegroundToggleTask(Core.this, false).run();
                updateState();
            }
        });
    }

    public void resume() {
        handler.post(new ResumeTask(this));
    }

    /**
     * The last argument says whether the event is queued on the engine's thread (true) or
     * recorded at once on the caller's.
     */
    public void logEvent(String event, boolean queued) {
        run(new PairEventTask(this, event, null), queued);
    }

    public void logEvent(String event, String value, boolean queued) {
        run(new PairEventTask(this, event, value), queued);
    }

    public void logEvent(EventType type, HashMap<String, String> params, boolean queued) {
        run(new MapEventTask(this, type, params), queued);
        // Every type other than VIEW counts down. For example, one VIEW then any other event
        // leaves the counter at 0.
        run(type == EventType.VIEW ? new CounterIncrementTask(this) : new CounterDecrementTask(this), queued);
    }

    private void run(Runnable task, boolean queued) {
        if (queued) {
            handler.post(task);
        } else {
            // Runs on the caller's thread, at the same time as the engine's thread; Store.add is
            // synchronized for this.
            task.run();
        }
    }

    void logEvent(EventType type, HashMap params) {
        // The type is lowercased, e.g. VIEW becomes "view".
        record(type.name().toLowerCase(), params);
    }

    void logEventValue(String key, String value) {
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("name", key);
        if (value != null) {
            fields.put("value", value);
        }
        record("event", fields);
    }

    /**
     * A crash report: kept and written at once, since the process may end right after.
     */
    void handleReport(String report) {
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("report", report);
        record("crash", fields);
        // Written at once instead of waiting for the next minute flush.
        store.flush();
    }

    /**
     * A failed write keeps its events in memory; they are tried again a minute later.
     */
    void handleResult(Response result) {
        if (!result.ok) {
            // A successful write schedules nothing; only failures are retried.
            handler.postDelayed(new FlushTask(this), FLUSH_PERIOD);
        }
    }

    void resumeSession() {
        // A new session only when coming from the background more than 30 minutes after
        // lastActive. For example, resuming 31 minutes after leaving the foreground gives a new
        // id; 29 minutes keeps it.
        if (!foregroundActive && System.currentTimeMillis() - lastActive > SESSION_TIMEOUT) {
            newSession();
        }
        new ForegroundToggleTask(this, true).run();
    }

    void setup() {
        // Until the file is set the engine counts as suspended: flush writes nothing and reports
        // failure.
        store.file = new File(context.getFilesDir(), LOG_FILE);
        baseLevel = SessionLevel.APPLICATION;
        activeLevel = baseLevel;
        newSession();
    }

    void startTracking() {
        updateState();
    }

    boolean isSuspended() {
        return store.file == null;
    }

    synchronized void updateState() {
        // While the delayed stop is pending, the active level is left as it was, which is the base
        // level after setup.
        if (foregroundActive && delayedStop == null) {
            activeLevel = counter.get() > 0 ? SessionLevel.ACTIVE_USER : SessionLevel.USER;
        }
        // e.g. in the background with 2 views counted the level is USER; with 0 it is the base
        // level.
        setLevel(foregroundActive ? activeLevel : counter.get() > 0 ? SessionLevel.USER : baseLevel);
    }

    synchronized void setLevel(SessionLevel newLevel) {
        UiState newUi = foregroundActive ? UiState.FOREGROUND
                : counter.get() > 0 ? UiState.BACKGROUND_UX_ACTIVE : UiState.INACTIVE;
        // Only a real change is recorded and timed, so repeated calls cost nothing.
        if (newUi != uiState || newLevel != level) {
            new StateChangeTask(this, uiState, newUi, level, newLevel).run();
        }
    }

    /**
     * Foreground work: the minute flush, and a crash hook that reports and then hands the crash
     * on to the handler it replaced (restored when the app leaves the foreground).
     */
    void startTimers() {
        // Kept so a crash is passed on to the handler that was installed before.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                // Runs on the crashing thread rather than being posted, since the process may end
                // before the engine's thread runs again.
                new ReportTask(Core.this, Log.getStackTraceString(e)).run();
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, e);
                } else {
                    e.printStackTrace();
                }
            }
        });
        // repeat releases any earlier loop first, so calling this twice keeps one flush loop.
        handler.repeat(new FlushTask(this), FLUSH_PERIOD);
    }

    void exitUiState(UiState state) {
        // Adds the time since the state began. For example, FOREGROUND entered at 1,000 ms and
        // left at 4,000 ms adds 3,000 ms.
        uiTime[state.ordinal()] += SystemClock.elapsedRealtime() - uiSince;
    }

    void enterUiState(UiState state) {
        uiSince = SystemClock.elapsedRealtime();
    }

    void afterUiStateChange() {
        saveTimes("ui", uiTime, UiState.values());
    }

    void exitLevel(SessionLevel oldLevel) {
        levelTime[oldLevel.ordinal()] += SystemClock.elapsedRealtime() - levelSince;
    }

    void enterLevel(SessionLevel newLevel) {
        levelSince = SystemClock.elapsedRealtime();
    }

    void afterLevelChange() {
        saveTimes("level", levelTime, SessionLevel.values());
    }

    void notifyUiState(UiState from, UiState to) {
        recordChange("ui", from.name(), to.name());
    }

    void notifyLevel(SessionLevel from, SessionLevel to) {
        recordChange("level", from.name(), to.name());
    }

    SessionTimer sessionTimer() {
        return timer;
    }

    StopScheduler stopScheduler() {
        return scheduler;
    }

    Store storage() {
        return store;
    }

    private void newSession() {
        sessionId = UUID.randomUUID().toString();
        lastActive = System.currentTimeMillis();
    }

    /**
     * Keeps the time spent per state in the "analytics" preferences, e.g. ui.FOREGROUND.
     */
    private void saveTimes(String prefix, long[] times, Enum<?>[] names) {
        // Before init there is no context, and the totals are not saved.
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("analytics", Context.MODE_PRIVATE).edit();
        for (Enum<?> name : names) {
            editor.putLong(prefix + "." + name.name(), times[name.ordinal()]);
        }
        // apply() writes in the background and does not block the engine's thread.
        editor.apply();
    }

    private void recordChange(String what, String from, String to) {
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("from", from);
        fields.put("to", to);
        record(what, fields);
    }

    private void record(String type, Map<?, ?> fields) {
        try {
            JSONObject event = new JSONObject();
            event.put("type", type);
            // Before setup sessionId is null, and JSONObject.put with null removes the key, so
            // such events carry no session.
            event.put("session", sessionId);
            event.put("time", System.currentTimeMillis());
            event.put("level", level.name());
            if (fields != null) {
                for (Map.Entry<?, ?> field : fields.entrySet()) {
                    event.put(String.valueOf(field.getKey()), field.getValue());
                }
            }
            store.add(event.toString());
        } catch (Exception e) {
            Log.w("session", "event not kept", e);
        }
    }

    /**
     * Runs the engine's tasks in order on its own thread, made again if it has ended.
     */
    final class TaskHandler {
        private HandlerThread thread;
        private Handler target;
        private Runnable repeating;

        private synchronized Handler target() {
            // A new thread replaces one that has ended, so later posts still run.
            if (thread == null || !thread.isAlive()) {
                thread = new HandlerThread("session");
                thread.start();
                target = new Handler(thread.getLooper());
            }
            return target;
        }

        void post(Runnable task) {
            target().post(task);
        }

        void postDelayed(Runnable task, long delay) {
            target().postDelayed(task, delay);
        }

        void cancel(Runnable task) {
            target().removeCallbacks(task);
        }

        /**
         * Runs task every period until release.
         */
        void repeat(final Runnable task, final long period) {
            // Only one repeating task at a time.
            release();
            repeating = new Runnable() {
                @Override
                public void run() {
                    task.run();
                    // Rescheduled after the task runs, so the period counts from the end of each
                    // run.
                    postDelayed(this, period);
                }
            };
            postDelayed(repeating, period);
        }

        void release() {
            if (repeating != null) {
                cancel(repeating);
                repeating = null;
            }
        }
    }

    /**
     * Hands the kept events to local storage (no analytics server can be had) and reports back.
     */
    final class Dispatcher {
        void flush() {
            // The write runs on the caller's thread; only the handling of its result is queued.
            handler.post(new ResultTask(Core.this, store.flush()));
        }
    }

    /**
     * Events kept in memory until flushed to the log file.
     */
    static final class Store {
        File file;
        private final List<String> events = new ArrayList<String>();

        synchronized void add(String event) {
            events.add(event);
        }

        synchronized Response flush() {
            int count = events.size();
            // Nothing to write counts as success when the file is set. With no file it reports
            // failure, so a retry is scheduled.
            if (count == 0 || file == null) {
                return new Response(0, file != null);
            }
            try {
                // Opened in append mode, so each flush adds lines to the log, written as UTF-8.
                Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
                try {
                    for (String event : events) {
                        out.write(event);
                        out.write('\n');
                    }
                } finally {
                    out.close();
                }
                // Cleared only after every line is written and the file closed. An exception keeps
                // all events in memory.
                events.clear();
                return new Response(count, true);
            } catch (Exception e) {
                Log.w("session", "events not written", e);
                return new Response(0, false);
            }
        }
    }

    /**
     * Measures the time spent in the foreground and keeps it as a "foreground" event.
     */
    final class SessionTimer {
        private long startedAt;

        void start() {
            startedAt = SystemClock.elapsedRealtime();
        }

        void stop() {
            HashMap<String, String> fields = new HashMap<String, String>();
            fields.put("duration", String.valueOf(SystemClock.elapsedRealtime() - startedAt));
            record("foreground", fields);
            // Leaving the foreground sets lastActive, from which the 30-minute session timeout is
            // measured.
            lastActive = System.currentTimeMillis();
        }
    }

    /**
     * Schedules the DelayedStopTask that ends the first seconds in the foreground.
     */
    final class StopScheduler {
        void schedule(int delay) {
            // Only one stop is pending at a time; rescheduling restarts the delay.
            cancel();
            delayedStop = new DelayedStopTask(Core.this);
            handler.postDelayed(delayedStop, delay);
        }

        void cancel() {
            if (delayedStop != null) {
                handler.cancel(delayedStop);
                // With no stop pending, updateState may raise the active level again.
                delayedStop = null;
            }
        }
    }
}
