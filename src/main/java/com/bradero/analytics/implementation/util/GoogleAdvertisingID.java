/*
 * getId starts a new thread for each call and looks up the ID there through Google Play services,
 * using the application context. It wraps the answer in an Info whose enabled flag is the inverse
 * of limit-ad-tracking. Whatever happens, it then posts a single listener call to the main thread
 * through ThreadUtils. There is no caching, so overlapping calls each do their own lookup.
 */
package com.bradero.analytics.implementation.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Resolves the Google advertising id off the main thread and answers on the main thread. With no
 * Google Play services, or when the lookup fails, the error callback runs.
 */
public class GoogleAdvertisingID {

    /**
     * Passed to onGoogleAdvertisingIDResolveError when the Play services classes are absent at
     * runtime.
     */
    public static final int ERROR_NOT_AVAILABLE = 1;
    /**
     * Passed for every other failure of the lookup.
     */
    public static final int ERROR_LOOKUP_FAILED = 2;

    public interface ResolveListener {
        void onGoogleAdvertisingIDResolved(Info info);
        void onGoogleAdvertisingIDResolveError(int errorCode, String errorMessage);
    }

    public static class Info {
        private final String id;
        private final boolean enabled;

        /**
         * Package-private, so only this class's lookup creates Info objects.
         */
        Info(String id, boolean enabled) {
            this.id = id;
            this.enabled = enabled;
        }

        public String getId() {
            return id;
        }

        /**
         * True when the user allows ad tracking.
         */
        public boolean isEnabled() {
            return enabled;
        }
    }

    public static void getId(Context context, final ResolveListener listener) {
        if (context == null) throw new NullPointerException("'context' is null");
        if (listener == null) throw new NullPointerException("'listener' is null");

        // Only the application context is captured by the background thread, not the context the
        // caller passed in.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Throwable is caught, not just Exception, because a missing library shows up as
                // NoClassDefFoundError, which is an Error.
                try {
                    AdvertisingIdClient.Info clientInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                    // The flag is inverted: when the user has limited ad tracking,
                    // isLimitAdTrackingEnabled is true, so Info.isEnabled is false.
                    final Info info = new Info(clientInfo.getId(), !clientInfo.isLimitAdTrackingEnabled());
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGoogleAdvertisingIDResolved(info);
                        }
                    });
                } catch (final Throwable error) {
                    // NoClassDefFoundError: Google Play services are not in the app.
                    final int code = error instanceof NoClassDefFoundError ? ERROR_NOT_AVAILABLE : ERROR_LOOKUP_FAILED;
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // error.toString gives the error's class name followed by its message,
                            // if it has one.
                            listener.onGoogleAdvertisingIDResolveError(code, error.toString());
                        }
                    });
                }
            }
        }, "GoogleAdvertisingID").start();
    }
}
