/*
 * Static entry points that Unity calls to reach the analytics SDK. initialize hands off to
 * initialize0 on the UI thread, which takes Unity's current activity, passes the game id, app id
 * and token to the SDK, and then records the wrapper name and version. Lifecycle calls pass the
 * current Unity activity to the SDK. The logging methods catch exceptions and write them to the
 * log, so they do not reach the Unity caller.
 */
package com.bradero.analytics.unity;

import android.app.Activity;
import android.util.Log;

import com.bradero.analytics.BradeRoAnalytics;
import com.bradero.analytics.implementation.Constants;
import com.bradero.analytics.implementation.Vars;
import com.bradero.analytics.implementation.util.Debug;
import com.bradero.analytics.implementation.util.ThreadUtils;
import com.unity3d.player.UnityPlayer;

import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BradeRoAnalyticsPlugin {
    private static final String TAG = "BradeRoAnalytics";

    /**
     * When called off the UI thread this returns before initialization has run, because
     * initialize0 is only queued.
     */
    public static void initialize(final String version, final String gameId, final String appId, final String token, final boolean debugMode) {
        // BradeRoAnalytics.initialize is only reached on the UI thread; calls from Unity's
        // thread are posted there instead of run directly.
        if (ThreadUtils.isRunningOnUiThread()) {
            initialize0(version, gameId, appId, token, debugMode);
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initialize0(version, gameId, appId, token, debugMode);
                }
            });
        }
    }

    public static void onResume() {
        BradeRoAnalytics.onActivityResume(UnityPlayer.currentActivity);
    }

    public static void onPause() {
        BradeRoAnalytics.onActivityPause(UnityPlayer.currentActivity);
    }

    public static void destroy() {
        BradeRoAnalytics.destroy();
    }

    /**
     * A null ext gives a null map to the SDK; a badly encoded ext makes URLDecoder throw, which is
     * caught here, so the whole event is dropped.
     */
    public static void logEvent(String name, String se1, String se2, String se3, String ext) {
        try {
            Map<String, Object> extMap = createMap(ext);

            BradeRoAnalytics.logEvent(name, se1, se2, se3, extMap);
        } catch (Exception e) {
            Log.e(TAG, "Can't log event", e);
        }
    }

    public static void logGoogleInAppPurchase(String productType, String sku, String price, long purchaseTime, String orderId, String priceCurrencyCode) {
        try {
            BradeRoAnalytics.logGoogleInAppPurchase(productType, sku, price, purchaseTime, orderId, priceCurrencyCode);
        } catch (Exception e) {
            Log.e(TAG, "Can't log google purchase", e);
        }
    }

    public static void logAmazonInAppPurchase(String productType, String sku, String price, long purchaseTime, String receiptId, String marketplace) {
        try {
            // purchaseTime is read as milliseconds since the epoch, the unit the Date(long)
            // constructor takes; the Google path passes the raw long instead.
            Date purchaseDate = new Date(purchaseTime);
            BradeRoAnalytics.logAmazonInAppPurchase(productType, sku, price, purchaseDate, receiptId, marketplace);
        } catch (Exception e) {
            Log.e(TAG, "Can't log amazon purchase", e);
        }
    }

    public static String getSDKVersion()
    {
        return Constants.SDK_VERSION;
    }

    // runs on the UI thread
    private static void initialize0(final String version, final String gameId, final String appId, final String token, final boolean debugMode) {
        Activity activity = UnityPlayer.currentActivity;

        // With no activity only an error is logged, so neither the SDK nor the wrapper values are
        // set.
        if (activity == null) {
            Log.e(TAG, "Unable to initialize CrossPromotion: UnityPlayer.currentActivity is null");
        } else {
            if (debugMode) {
                Debug.init(activity);
            }

            Map<String, String> params = new HashMap<String, String>();
            params.put(BradeRoAnalytics.PARAM_GAME_ID, gameId);
            params.put(BradeRoAnalytics.PARAM_APP_ID, appId);
            params.put(BradeRoAnalytics.PARAM_TOKEN, token);

            BradeRoAnalytics.initialize(activity, params);

            Vars.wrapperName().setValue("unity");
            Vars.wrapperVersion().setValue(version);
        }
    }

    // parses URL-encoded "key=value&key=value" pairs
    private static Map<String, Object> createMap(String encoded) {
        Map<String, Object> result = null;

        if (encoded != null) {
            result = new HashMap<String, Object>();

            String[] params = encoded.split("&");
            for (String param : params) {
                // The -1 limit keeps trailing empty strings, so "a=" gives ["a", ""] and stores an
                // empty value instead of being skipped; "a=b=c" gives three parts and is skipped.
                // An empty ext yields an empty map, not null.
                String[] pair = param.split("=", -1);

                Debug.assertion(pair.length == 2);

                if (pair.length == 2) {
                    // URLDecoder turns '+' into a space and decodes %XX escapes, so
                    // "name=John+Doe&lvl=3" becomes {name="John Doe", lvl="3"}.
                    String key = URLDecoder.decode(pair[0]);
                    String value = URLDecoder.decode(pair[1]);

                    result.put(key, value);
                }
            }
        }

        return result;
    }
}
