/*
 * Detects the main thread by comparing loopers and runs actions on it: directly when already
 * there, otherwise by posting them.
 */
package com.bradero.analytics.implementation.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    public static boolean isRunningOnUiThread() {
        // A thread without a looper gets null, which does not equal the main looper.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnUiThread(final Runnable action) {
        if(isRunningOnUiThread()) {
            // Exceptions from this direct call reach the caller.
            action.run();
        } else {
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        action.run();
                    } catch (Throwable throwable) {
                        Log.logException(throwable, "Exception while running on main thread");
                    }
                }
            });
        }
    }
}
