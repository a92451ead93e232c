/*
 * Turns activity lifecycle calls, custom events, Facebook graph users and Google Play or Amazon
 * purchases into events queued on an EventTracker, each tagged with a per-launch session number.
 * start resolves that number, builds the request manager and tracker, loads cached vars from a
 * file, then asks for the Google Advertising ID. Either ID callback leads to a settings request,
 * and success, failure and cancel all end in onSettingsRequestComplete, which either tears the
 * tracker down or enables it and logs session_source. Activity resume and pause open and close a
 * GameSession whose length is logged as game_session. Purchase and Facebook events are
 * deduplicated by id in memory.
 */
package com.bradero.analytics.implementation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.bradero.analytics.BradeRoAnalytics;
import com.bradero.analytics.implementation.events.EventTracker;
import com.bradero.analytics.implementation.network.HttpJSonRequest;
import com.bradero.analytics.implementation.network.HttpRequestAdapter;
import com.bradero.analytics.implementation.network.HttpRequestManager;
import com.bradero.analytics.implementation.network.URLRequest;
import com.bradero.analytics.implementation.util.Debug;
import com.bradero.analytics.implementation.util.DebugEvents;
import com.bradero.analytics.implementation.util.GoogleAdvertisingID;
import com.bradero.analytics.implementation.util.Log;
import com.bradero.analytics.implementation.util.ManifestUtils;
import com.bradero.analytics.implementation.util.OutParam;
import com.bradero.analytics.implementation.util.StringUtils;
import com.bradero.analytics.implementation.util.Tag;
import com.bradero.analytics.implementation.util.json.JSON;
import com.bradero.analytics.implementation.util.vars.Var;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Main BradeRo Analytics implementation
 */
public class BradeRoAnalyticsImpl extends BradeRoAnalytics implements GoogleAdvertisingID.ResolveListener {

    /**
     * Created in start; requestSettings hands it to each settings request, so settings must not be
     * requested before start.
     */
    private HttpRequestManager requestManager;
    private EventTracker eventTracker;
    private GameSession gameSession;
    /**
     * One scratch holder shared by the three duplicate checks; each check reads boolValue straight
     * after checkForDuplicate sets it.
     */
    private OutParam tempOutResult;

    private AppInfo appInfo;

    /**
     * Per-launch number from resolveSessionInstanceNumber, stamped on every EventEntry built in
     * logEvent0.
     */
    private long sessionNumber;

    /**
     * Ids already logged, created lazily by checkForDuplicate; they live only in memory, so a new
     * instance starts with none.
     */
    private Set<String> loggedFacebookIds;
    private Set<String> loggedGooglePlayPurchasesIds;
    private Set<String> loggedAmazonPurchasesIds;

    /**
     * Weak so the SDK does not keep the caller's context alive; getContext returns null once it is
     * collected.
     */
    private WeakReference<Context> contextRef;

    /**
     * Only reads params and records state; tracking setup happens later in start.
     */
    public BradeRoAnalyticsImpl(Context context, Map<String, String> params) {
        if (context == null) throw new NullPointerException("'context' is null");
        if (params == null) throw new NullPointerException("'params' is null");

        // A missing permission is only logged, construction goes on.
        checkPermissions(context);

        String productId = params.get(PARAM_GAME_ID);
        String appId = params.get(PARAM_APP_ID);
        String token = params.get(PARAM_TOKEN);
        String userId = params.get(PARAM_USER_ID);

        this.appInfo = new AppInfo(productId, appId, token, userId);
        this.contextRef = new WeakReference<Context>(context);
    }

    /**
     * SharedPreferences key holding the number the next launch will use.
     */
    private static final String PREFS_KEY_NEXT_SESSION_NUMBER = "NextSessionNumber";

    /**
     * Name of the vars file in the app's files directory, read by initSettings and written after a
     * successful settings response.
     */
    private static final String kGHConfigPath = "default.cfg";

    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            "android.permission.INTERNET",
            "android.permission.ACCESS_WIFI_STATE",
    };

    protected void checkPermissions(Context context) {
        for (String permission : REQUIRED_PERMISSIONS) {
            if (!ManifestUtils.isGrantedPermissions(context, permission))
                Log.logCrit("Missing permisson: %s", permission);
        }
    }

    /**
     * Loads vars cached by an earlier launch so they apply before fresh settings arrive; a missing
     * or unreadable file leaves the vars as they are.
     */
    private void initSettings(Context context) {
        File file = new File(context.getFilesDir(), kGHConfigPath);

        if (file.exists()) {
            Log.d(Tag.SETTINGS, "Reading vars from file: %s...", file);

            try {
                Vars.read(file);
            } catch (Exception e) {
                Log.logException(e, "Can't read vars");
            }
        } else {
            Log.d(Tag.SETTINGS, "Vars file not found: %s", file);
        }
    }

    /**
     * Runs once the advertising ID lookup ends, so the settings URL is built after ServerAPI has
     * the ID info.
     */
    private void requestSettings(final Context context) {
        final URLRequest urlRequest = ServerAPI.settingsRequest(context);
        // With no URL there is nothing to fetch, but the tracker still has to be enabled or
        // disabled from the current vars.
        if (urlRequest == null) {
            onSettingsRequestComplete(context);
            return;
        }

        String url = urlRequest.getAbsoluteURL();
        Log.d(Tag.SETTINGS, "Request settings with URL: %s", url);

        HttpJSonRequest request = new HttpJSonRequest(url);
        request.setManager(requestManager);
        request.setListener(new HttpRequestAdapter<HttpJSonRequest>() {
            @Override
            public void onFinish(HttpJSonRequest request) {
                onSettingsRequestFinish(context, request);
            }

            @Override
            public void onFailure(HttpJSonRequest request, int status, String message) {
                onSettingsRequestFail(context, request, status, message);
            }

            @Override
            public void onCancel(HttpJSonRequest request) {
                onSettingsRequestCancel(context, request);
            }
        });

        request.start();
    }

    /**
     * Applies the response to the vars, caches them on disk, then finishes setup.
     */
    private void onSettingsRequestFinish(Context context, HttpJSonRequest request) {
        JSON json = request.getResponseJson();

        Debug.assertNotNull(json, "json");

        Log.d(Tag.SETTINGS, "Settings json response: %s", json);

        // parseSettings returns true for any input, so the file is rewritten after every
        // successful response.
        boolean success = parseSettings(json);
        if (success) {
            File file = new File(context.getFilesDir(), kGHConfigPath);

            try {
                Vars.write(file);
            } catch (Exception e) {
                Log.logException(e, "Can't save config file: %s", file);
            }
        }

        // Runs whether or not saving worked, so tracking still starts from the in-memory vars.
        onSettingsRequestComplete(context);
    }

    /**
     * A failed request keeps the vars from the cached file or their defaults and still finishes
     * setup.
     */
    private void onSettingsRequestFail(Context context, HttpJSonRequest request, int status, String message) {
        onSettingsRequestComplete(context);
    }

    private void onSettingsRequestCancel(Context context, HttpJSonRequest request) {
        onSettingsRequestComplete(context);
    }

    /**
     * Final step of startup; the outcome depends on vars from the file and the server response
     * together.
     */
    private void onSettingsRequestComplete(Context context) {
        Var var = Vars.trackDisabled();
        if (var.getBoolValue()) {
            Log.w(Tag.TRACKING, "Event tracking disabled");

            // After this eventTracker is null, and logEvent0 logs an error instead of queueing.
            eventTracker.stop();
            eventTracker = null;

            // Queued events are dropped too, not just future ones.
            EventTracker.clearCache(context);
        } else {
            // Tracking needs a base URL; without one the tracker is kept but never enabled and
            // session_source is not logged.
            if (Vars.trackURL().getValue() != null) {
                Log.d(Tag.TRACKING, "Starting purchase tracking with base URL: %s", Vars.trackURL().getValue());
                eventTracker.enableTracking();

                logSessionSourceEvent(context);
            } else {
                Log.w(Tag.TRACKING, "Can't start purchase tracking: tracking URL is undefined");
            }
        }
    }

    /**
     * Sets each known var from the string value of its key; unknown names and values that cannot
     * be read as strings are skipped with a warning.
     */
    private boolean parseSettings(JSON json) {
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String name = it.next();
            Var var = Vars.find(name);
            if (var == null) {
                Log.w(Tag.SETTINGS, "Unknown var: %s", name);
                continue;
            }

            String value = json.stringForKey(name, null);
            if (value == null) {
                Log.w(Tag.SETTINGS, "Can't get var value: %s", name);
                continue;
            }

            var.setValue(value);

            Log.d(Tag.TRACKING, "\t%s %s", var.getName(), StringUtils.arg(value));
        }

        return true;
    }

    /**
     * Logged once tracking is enabled; params stay null unless this is a first-time install, when
     * new_install is set to "1".
     */
    private void logSessionSourceEvent(Context context) {
        Log.d(Tag.TRACKING, "Log 'session_source'. Instance number: %d", sessionNumber);

        Map<String, Object> params = null;

        if (FreshInstallChecker.isFirstTimeInstall(context)) {
            Log.i(Tag.COMMON, "Fresh app install detected!");
            params = new HashMap<String, Object>(1);
            params.put("new_install", "1");
        }

        logEvent("session_source", params);
    }

    /**
     * Returns the stored counter and stores it plus one, so the first launch gets 1 and saves 2,
     * and the next gets 2 and saves 3.
     */
    private long resolveSessionInstanceNumber(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Constants.PREFS_NAME, 0);

        long step = 1;

        long result = preferences.getLong(PREFS_KEY_NEXT_SESSION_NUMBER, step);
        // commit writes synchronously, so the next number is on disk before it is used.
        preferences.edit().putLong(PREFS_KEY_NEXT_SESSION_NUMBER, result + step).commit();

        return result;
    }

    /**
     * Order matters: the tracker exists before any event can be logged, cached vars load before
     * the settings request, and the game session restore and start run last.
     */
    @Override
    protected void start(Context context) {
        super.start(context);

        this.sessionNumber = resolveSessionInstanceNumber(context);

        Log.d(Tag.TRACKING, "Instance number: %d", this.sessionNumber);

        requestManager = new HttpRequestManager();

        eventTracker = new EventTracker(context);

        initSettings(context);

        // Asynchronous; this object receives the result through the ResolveListener callbacks,
        // which go on to request settings.
        GoogleAdvertisingID.getId(context, this);

        // Logs a duration left by an earlier session that never stopped, before the new session
        // begins.
        restoreGameSession(context);
        startGameSession(context);
    }

    /**
     * Restarts session timing when an activity comes back; startGameSession does nothing if a
     * session is already running.
     */
    @Override
    protected void onActivityResume0(Activity activity) {
        if (activity == null) throw new NullPointerException("Activity is null");
        startGameSession(activity);
    }

    /**
     * Ends the running session and logs its duration, so each pause closes one game_session.
     */
    @Override
    protected void onActivityPause0(Activity activity) {
        stopGameSession();
    }

    /**
     * Queues a timestamp-free EventEntry built with the current session number; nothing is queued
     * once tracking has been disabled.
     */
    @Override
    protected void logEvent0(String name, String v1, String v2, String v3, Map<String, Object> params) {
        if (eventTracker != null) {
            EventEntry event = new EventEntry(name, v1, v2, v3, params, sessionNumber);
            eventTracker.queueEvent(event);
        } else {
            Log.e(Tag.COMMON, "Can't log event '%s': event tracker is disabled or not initialized", name);
        }
    }

    @Override
    protected void logFBGraphUser0(JSONObject json) {
        if (json == null) {
            Log.e(Tag.COMMON, "Can't log FB graph user: userJson is null");
            return;
        }

        try {
            String id = json.optString("id");
            // Logs the same Facebook user only once per instance; checking the id also records it.
            if (id != null && checkForDuplicateFacebookUserId(id)) {
                Log.w(Tag.COMMON, "Facebook user graph data already tracked: %s", id);
                return;
            }

            // Every top-level key of the graph JSON becomes an event parameter with its value
            // unchanged.
            Map<String, Object> params = new HashMap<String, Object>();

            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                Object value = json.get(key);
                params.put(key, value);
            }
            logEvent("graph_data", params);
        } catch (Exception e) {
            Log.logException(e, "Can't log FB graph user data");
        }
    }

    /**
     * All string arguments must be non-null and the order id unseen; otherwise the purchase is
     * logged as an error or warning and dropped.
     */
    @Override
    protected void logGoogleInAppPurchase0(String productType, String sku, String price, long purchaseTime,
            String orderId, String priceCurrencyCode) {
        if (productType == null) {
            Log.e(Tag.TRACKING, "Can't log google play in-app purchase: 'productType' is null");
            return;
        }

        if (sku == null) {
            Log.e(Tag.TRACKING, "Can't log google play in-app purchase: 'sku' is null");
            return;
        }

        if (price == null) {
            Log.e(Tag.TRACKING, "Can't log google play in-app purchase: 'price' is null");
            return;
        }

        if (orderId == null) {
            Log.e(Tag.TRACKING, "Can't log google play in-app purchase: 'orderId' is null");
            return;
        }

        if (priceCurrencyCode == null) {
            Log.e(Tag.TRACKING, "Can't log google play in-app purchase: 'priceCurrencyCode' is null");
            return;
        }

        if (checkForDuplicateGooglePlayOrderId(orderId)) {
            Log.w(Tag.COMMON, "Google Play order id already tracked: %s", orderId);
            return;
        }

        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("product_type", productType);
        extra.put("currency_code", priceCurrencyCode);
        // Milliseconds to whole seconds by integer division, e.g. 1234567 becomes 1234.
        extra.put("payment_timestamp", purchaseTime / 1000);
        extra.put("order_id", orderId);

        // The sku and price fill the event values, and "1" fills the third.
        logEvent("iap_google", sku, price, "1", extra);
    }

    /**
     * Same checks as the Google Play version, with the receipt id as the duplicate key.
     */
    @Override
    protected void logAmazonInAppPurchase0(String productType, String sku, String price, Date purchaseDate,
                                           String receiptId, String marketplace) {
        if (productType == null) {
            Log.e(Tag.TRACKING, "Can't log amazon in-app purchase: 'productType' is null");
            return;
        }

        if (sku == null) {
            Log.e(Tag.TRACKING, "Can't log amazon in-app purchase: 'sku' is null");
            return;
        }

        if (price == null) {
            Log.e(Tag.TRACKING, "Can't log amazon in-app purchase: 'price' is null");
            return;
        }

        if (purchaseDate == null) {
            Log.e(Tag.TRACKING, "Can't log amazon in-app purchase: 'purchaseDate' is null");
            return;
        }

        if (receiptId == null) {
            Log.e(Tag.TRACKING, "Can't log amazon in-app purchase: 'receiptId' is null");
            return;
        }

        if (marketplace == null) {
            Log.e(Tag.TRACKING, "Can't log amazon in-app purchase: 'marketplace' is null");
            return;
        }

        if (checkForDuplicateAmazonReceiptId(receiptId)) {
            Log.w(Tag.COMMON, "Amazon receipt id already tracked: %s", receiptId);
            return;
        }

        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("product_type", productType);
        extra.put("marketplace", marketplace);
        // Date millis to whole seconds, the same unit as the Google payment_timestamp.
        extra.put("payment_timestamp", purchaseDate.getTime() / 1000);
        extra.put("receipt_id", receiptId);

        logEvent("iap_amazon", sku, price, "1", extra);
    }

    @Override
    protected void destroy0() {
        stopGameSession();

        // The tracker stops once the final duration is in its events file, so nothing of it runs
        // after the vars are gone; the file is sent on the next start.
        if (eventTracker != null) eventTracker.stop();

        super.destroy0();
    }

    /**
     * Passes the ID info to ServerAPI before settings are requested, so the settings URL is built
     * with it.
     */
    @Override
    public void onGoogleAdvertisingIDResolved(GoogleAdvertisingID.Info info) {
        Debug.dispatchDebugEvent(DebugEvents.EVENT_GOOGLE_AD_ID_FINISHED,
                DebugEvents.EVENT_GOOGLE_AD_ID_FINISHED_KEY_SUCCEED, Boolean.TRUE);

        Log.d(Tag.COMMON,
                "Resolved Google Advertising ID: enabled %s id %s",
                info.isEnabled() ? "true" : "false", info.getId());

        ServerAPI.setGoogleAidInfo(info);

        onGoogleAdvertisingFinished();
    }

    @Override
    public void onGoogleAdvertisingIDResolveError(int errorCode, String errorMessage) {
        Debug.dispatchDebugEvent(DebugEvents.EVENT_GOOGLE_AD_ID_FINISHED,
                DebugEvents.EVENT_GOOGLE_AD_ID_FINISHED_KEY_SUCCEED, Boolean.FALSE,
                DebugEvents.EVENT_GOOGLE_AD_ID_FINISHED_KEY_CODE, errorCode,
                DebugEvents.EVENT_GOOGLE_AD_ID_FINISHED_KEY_MESSAGE, errorMessage);

        Log.e(Tag.COMMON, "Unable to resolve Google Advertising ID: code=%d message=%s", errorCode, errorMessage);

        onGoogleAdvertisingFinished();
    }

    /**
     * Shared end of both ID callbacks; if the context has been collected, settings are never
     * requested and tracking is not enabled.
     */
    private void onGoogleAdvertisingFinished() {
        Context context = getContext();
        if (context != null) {
            requestSettings(context);
        } else {
            Log.logCrit("Can't request settings: context reference is lost");
        }
    }

    /**
     * Returns true if the id was seen before; otherwise records it and returns false.
     */
    private boolean checkForDuplicateFacebookUserId(String id) {
        if (tempOutResult == null) {
            tempOutResult = new OutParam();
        }

        loggedFacebookIds = checkForDuplicate(loggedFacebookIds, id, tempOutResult);

        return tempOutResult.boolValue;
    }

    private boolean checkForDuplicateGooglePlayOrderId(String id) {
        if (tempOutResult == null) {
            tempOutResult = new OutParam();
        }

        loggedGooglePlayPurchasesIds = checkForDuplicate(loggedGooglePlayPurchasesIds, id, tempOutResult);

        return tempOutResult.boolValue;
    }

    private boolean checkForDuplicateAmazonReceiptId(String id){
        if (tempOutResult == null){
            tempOutResult = new OutParam();
        }

        loggedAmazonPurchasesIds = checkForDuplicate(
                this.loggedAmazonPurchasesIds,
                id,
                tempOutResult);

        return tempOutResult.boolValue;
    }

    /**
     * Returns the set to store back, created on first use; for example, a null set and "a" give
     * {a} with false, and a second "a" gives true without changing the set.
     */
    private static Set<String> checkForDuplicate(Set<String> ids, String id, OutParam outResult) {
        if (id == null) throw new NullPointerException("'id' is null");

        if (ids != null) {
            if(ids.contains(id)) {
                outResult.boolValue = true;
                return ids;
            }
        } else {
            ids = new HashSet<String>();
        }

        ids.add(id);
        outResult.boolValue = false;

        return ids;
    }

    /**
     * A positive saved duration means the last session ended without stopGameSession; it is logged
     * and then removed so it is reported once.
     */
    private void restoreGameSession(Context context) {
        if (context == null) throw new NullPointerException("Context is null");

        float duration = GameSession.loadDuration(context);
        if (duration > 0.0f) {
            logGameSessionDuration(duration);
            GameSession.clearSavedDuration(context);
        }
    }

    /**
     * Idempotent while a session runs, so repeated resumes do not restart the timer.
     */
    private void startGameSession(Context context) {
        if (context == null) throw new NullPointerException("Context is null");

        if (gameSession == null) {
            gameSession = new GameSession(context);
            gameSession.start();

            Log.i(Tag.COMMON, "Star game session");
        }
    }

    /**
     * Stops the timer before reading the duration so it stays fixed; clearing the field lets the
     * next resume start a new session.
     */
    private void stopGameSession() {
        if (gameSession != null) {
            gameSession.stop();

            float duration = gameSession.duration();
            logGameSessionDuration(duration);

            gameSession = null;
        }
    }

    private void logGameSessionDuration(float duration) {
        Log.i(Tag.COMMON, "Log game session: %g", duration);

        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("duration", duration);

        logEvent("game_session", params);
    }

    /**
     * Returns null when the registered instance is not this implementation, for example the null
     * variant.
     */
    public static BradeRoAnalyticsImpl getInstance() {
        BradeRoAnalytics instance = BradeRoAnalytics.getInstance();
        return instance instanceof BradeRoAnalyticsImpl ? (BradeRoAnalyticsImpl) instance : null;
    }

    @Override
    public AppInfo getAppInfo() {
        return appInfo;
    }

    public HttpRequestManager getRequestManager() {
        return requestManager;
    }

    public Context getContext() {
        return contextRef != null ? contextRef.get() : null;
    }
}
