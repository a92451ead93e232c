/*
 * Measures how long a session has run and, while it runs, writes the elapsed seconds to its own
 * SharedPreferences every 30 seconds from a main-looper Handler. A session cut off without stop
 * leaves its last saved value behind. Call start before stop: stop cancels the timer, fixes the
 * end time and removes the saved value. The static loadDuration and clearSavedDuration let a later
 * launch read and remove a value left by a session that never stopped.
 */
package com.bradero.analytics.implementation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.bradero.analytics.implementation.util.Log;
import com.bradero.analytics.implementation.util.Tag;

import java.lang.ref.WeakReference;

/**
 * Game session lifetime monitor.
 * Periodically saves the session duration so that a session which was not
 * closed properly can be restored later.
 */
public class GameSession {

    private static final int TAG = Tag.COMMON;

    private static final String PREFS_NAME = "com.bradero.analytics.GameSession";
    private static final String PREFS_KEY_LAST_GAME_SESSION_DURATION = "lastGameSessionDuration";

    /*
     * Timer interval.
     * 'Game session length' timer triggers with such interval and saves session.
     * A crash of the app loses at most this much of the current session duration.
     */
    private static final long UPDATE_TIMER_INTERVAL = 30000L; // mills

    /**
     * Holds the application context, not the one passed in.
     */
    private WeakReference<Context> contextRef;

    private Handler handler;
    private Runnable timerRunnable;
    private long startTimestamp;
    private long stopTimestamp;

    public GameSession(Context context) {
        if (context == null) throw new NullPointerException("Context is null");

        contextRef = new WeakReference<Context>(context.getApplicationContext());
        // The timer runs on the main thread whichever thread builds the session.
        handler = new Handler(Looper.getMainLooper());

        timerRunnable = new Runnable() {

            @Override
            public void run() {
                onUpdateTimer();
            }
        };
    }

    /**
     * A zero stop time marks the session as active for duration.
     */
    public void start() {
        startTimestamp = System.currentTimeMillis();
        stopTimestamp = 0L;

        scheduleUpdateTimer();
    }

    public void stop() {
        cancelUpdateTimer();

        stopTimestamp = System.currentTimeMillis();

        // Removes the periodic value so a properly stopped session is not logged again by a later
        // restore.
        clearSavedDuration();
    }

    private void scheduleUpdateTimer() {
        cancelUpdateTimer();

        Log.d(TAG, "Schedule game session update timer: %s", Float.toString(UPDATE_TIMER_INTERVAL * 0.001f));

        postTimerRunnable(UPDATE_TIMER_INTERVAL);
    }

    private void cancelUpdateTimer() {
        handler.removeCallbacks(timerRunnable);

        Log.d(TAG, "Cancel game session update timer");
    }

    /**
     * Reschedules itself, so saves repeat every interval until stop removes the pending callback.
     */
    private void onUpdateTimer() {
        saveDuration();

        postTimerRunnable(UPDATE_TIMER_INTERVAL);
    }

    private void postTimerRunnable(long delay) {
        handler.postDelayed(timerRunnable, delay);
    }

    private void saveDuration() {
        Context context = getContext();
        if (context == null) {
            Log.e(TAG, "Can't save game session duration: context is lost");
        } else {
            float duration = duration();
            saveDuration(context, duration);

            Log.d(TAG, "Saved game session duration: %g", duration);
        }
    }

    private void clearSavedDuration() {
        Context context = getContext();
        if (context == null) {
            Log.e(TAG, "Can't clear saved game session duration: context is lost");
        } else {
            clearSavedDuration(context);
        }
    }

    private static void saveDuration(Context context, float duration) {
        if (context == null) throw new NullPointerException("Context is null");

        SharedPreferences.Editor editor = editPreferences(context);
        editor.putFloat(PREFS_KEY_LAST_GAME_SESSION_DURATION, duration);
        editor.commit();
    }

    public static float loadDuration(Context context) {
        if (context == null) throw new NullPointerException("Context is null");

        SharedPreferences preferences = getPreferences(context);
        return preferences.getFloat(PREFS_KEY_LAST_GAME_SESSION_DURATION, 0.0f);
    }

    public static void clearSavedDuration(Context context) {
        if (context == null) throw new NullPointerException("Context is null");

        SharedPreferences.Editor editor = editPreferences(context);
        editor.remove(PREFS_KEY_LAST_GAME_SESSION_DURATION);
        editor.commit();
    }

    private static SharedPreferences.Editor editPreferences(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.edit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0);
    }

    /**
     * Elapsed seconds to now while active, or to the stop time after stop; a start at 1000 ms and
     * a reading at 46000 ms gives 45.0.
     */
    public float duration() {
        return isSessionActive()
                ? (System.currentTimeMillis() - startTimestamp) * 0.001f
                : (stopTimestamp - startTimestamp) * 0.001f;
    }

    private boolean isSessionActive() {
        return stopTimestamp == 0L;
    }

    private Context getContext() {
        return contextRef.get();
    }
}
