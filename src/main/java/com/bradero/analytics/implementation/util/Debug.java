package com.bradero.analytics.implementation.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Debug mode: debug log messages and debug events, which go to the listener set here. Failed
 * assertions are logged as errors and never throw.
 */
public class Debug {
    /**
     * Package-private so Log can read it. Only init sets it, and nothing here clears it.
     */
    static boolean debugMode;

    private static DebugEventListener debugEventListener;

    /**
     * A null context is rejected even though only its package name is used.
     */
    public static void init(Context context) {
        if (context == null) throw new NullPointerException("'context' is null");

        debugMode = true;
        Log.i(Tag.COMMON, "Debug mode on: %s", context.getPackageName());
    }

    public static void setDebugEventListener(DebugEventListener listener) {
        debugEventListener = listener;
    }

    public static void assertion(boolean condition) {
        assertion(condition, "Assertion failed");
    }

    /**
     * A failed assertion only logs, so the caller carries on past it.
     */
    public static void assertion(boolean condition, String message) {
        if (!condition) {
            Log.e(Tag.COMMON, "ASSERTION: %s", message);
        }
    }

    public static void assertTrue(boolean condition) {
        assertion(condition, "Expected 'true'");
    }

    public static void assertFalse(boolean condition) {
        assertion(!condition, "Expected 'false'");
    }

    public static void assertNotNull(Object object, String name) {
        assertion(object != null, "'" + name + "' is null");
    }

    /**
     * The data map is built from alternating keys and values: ("delay", 5.0f) gives {delay=5.0}.
     */
    public static void dispatchDebugEvent(String name, Object... keysAndValues) {
        // Read once, so a listener cleared between the check and the call can't cause a null call.
        DebugEventListener listener = debugEventListener;
        if (debugMode && listener != null) {
            Map<String, Object> data = new HashMap<String, Object>();
            // A trailing key with no value is dropped: ("a", 1, "b") gives {a=1}. Keys must be
            // Strings; a repeated key keeps its last value.
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                data.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            listener.onDebugEvent(name, data);
        }
    }

    /**
     * A copy for a debug event, so the listener never sees the list change under it.
     */
    public static <T> List<T> debugCopyList(List<T> list) {
        // Null in gives null out.
        return list != null ? new ArrayList<T>(list) : null;
    }
}
