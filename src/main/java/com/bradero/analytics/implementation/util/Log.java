package com.bradero.analytics.implementation.util;

/**
 * SDK log: every message goes to android.util.Log under one tag; debug messages only in debug
 * mode (see Debug.init). Formatting never throws, so a wrong format still logs its text.
 */
public class Log {
    private static final String TAG = "BradeRoAnalytics";

    /**
     * The tag argument is not used; every message goes under TAG. Outside debug mode nothing is
     * formatted.
     */
    public static void d(int tag, String format, Object... args) {
        if (Debug.debugMode) {
            android.util.Log.d(TAG, StringUtils.tryFormatString(format, args));
        }
    }

    public static void i(int tag, String format, Object... args) {
        android.util.Log.i(TAG, StringUtils.tryFormatString(format, args));
    }

    public static void w(int tag, String format, Object... args) {
        android.util.Log.w(TAG, StringUtils.tryFormatString(format, args));
    }

    public static void e(int tag, String format, Object... args) {
        android.util.Log.e(TAG, StringUtils.tryFormatString(format, args));
    }

    /**
     * Critical: a misuse of the SDK or a state it can't work in.
     */
    public static void logCrit(String format, Object... args) {
        // Logged at error level, so it shows outside debug mode too.
        android.util.Log.e(TAG, "CRITICAL: " + StringUtils.tryFormatString(format, args));
    }

    public static void logException(Throwable throwable, String format, Object... args) {
        // The throwable is passed so its stack trace follows the message.
        android.util.Log.e(TAG, StringUtils.tryFormatString(format, args), throwable);
    }
}
