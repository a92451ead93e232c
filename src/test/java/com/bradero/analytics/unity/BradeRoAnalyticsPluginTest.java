/*
 * Exercises the entry points game scripts call, inside the game's activity and against the local
 * backend. A setup step builds the activity and starts the backend; most tests then initialize
 * through the plug-in and wait for session_source before logging, so later events go to an SDK
 * whose settings are loaded. Checks cover initialization from a non-main thread, how the ext
 * string is decoded, purchase deduplication and null-field refusal, session duration across pause
 * and resume, and debug mode's listener and logging.
 */
package com.bradero.analytics.unity;

import static org.junit.Assert.*;

import com.belrivel.ThanosUnityPlayerActivity;
import com.bradero.analytics.AnalyticsTestBase;
import com.bradero.analytics.implementation.GameSession;
import com.bradero.analytics.implementation.Vars;
import com.bradero.analytics.implementation.util.Debug;
import com.bradero.backend.AnalyticsBackend.Event;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The plug-in as the game's Unity scripts call it, in the game's activity.
 */
@RunWith(RobolectricTestRunner.class)
public class BradeRoAnalyticsPluginTest extends AnalyticsTestBase {

    @Before
    public void launch() throws Exception {
        // Setup runs the activity through create, start and resume, so the plug-in sees a live
        // activity before any test calls it.
        Robolectric.buildActivity(ThanosUnityPlayerActivity.class).setup();
        startBackend();
    }

    private void initialize() {
        BradeRoAnalyticsPlugin.initialize("2.3", "game7", "app3", TOKEN, false);
        // Waiting for session_source ensures settings are fetched and tracking has started before
        // a test logs anything.
        runUntilSent("session_source");
    }

    @Test
    public void initializeFromUnitysThreadRecordsTheWrapper() throws Exception {
        // Initializing off the main thread checks that the call is handed over correctly and still
        // records the wrapper name and version.
        Thread unity = new Thread(() -> BradeRoAnalyticsPlugin.initialize("2.3", "game7", "app3", TOKEN, false));
        unity.start();
        unity.join();

        runUntilSent("session_source");
        assertEquals("unity", Vars.wrapperName().getValue());
        assertEquals("2.3", Vars.wrapperVersion().getValue());
    }

    @Test
    public void logEventDecodesExtAndDropsMalformedPairs() {
        initialize();

        // In the ext string, the empty pair between "&&" is skipped, "%26" decodes to "&", and
        // "bad=a=b", with two equals signs, is dropped.
        BradeRoAnalyticsPlugin.logEvent("level_end", "7", null, null, "score=120&&mode=classic%26more&bad=a=b");
        runUntilSent("level_end");
        Event event = named("level_end").get(0);
        assertEquals("7", event.fields.get("se1"));
        assertEquals("120", event.ext.get("score"));
        assertEquals("classic&more", event.ext.get("mode"));
        assertFalse(event.ext.containsKey("bad"));
    }

    @Test
    public void googlePurchaseIsSentOnceAndOneWithANullFieldIsRefused() {
        initialize();

        BradeRoAnalyticsPlugin.logGoogleInAppPurchase("inapp", "coins_100", "0.99", 1700000123456L, "GPA.1", "EUR");
        // A second call with the same order id must not give a second event.
        BradeRoAnalyticsPlugin.logGoogleInAppPurchase("inapp", "coins_100", "0.99", 1700000123456L, "GPA.1", "EUR");
        BradeRoAnalyticsPlugin.logGoogleInAppPurchase("inapp", "coins_500", "3.99", 1700000123456L, "GPA.2", null);
        assertTrue(logged("'priceCurrencyCode' is null"));

        // The payment time is given in milliseconds and sent in whole seconds: 1700000123456
        // becomes "1700000123".
        assertSentOnce("iap_google", "coins_100 0.99 1", "product_type", "inapp", "currency_code", "EUR",
                "payment_timestamp", "1700000123", "order_id", "GPA.1");
    }

    @Test
    public void amazonPurchaseIsSentOnceAndOneWithANullFieldIsRefused() {
        initialize();

        BradeRoAnalyticsPlugin.logAmazonInAppPurchase("CONSUMABLE", "gems", "1.99", 1700000999000L, "R-1", "US");
        BradeRoAnalyticsPlugin.logAmazonInAppPurchase("CONSUMABLE", "gems", "1.99", 1700000999000L, "R-1", "US");
        BradeRoAnalyticsPlugin.logAmazonInAppPurchase("CONSUMABLE", "gems", "1.99", 1700000999000L, "R-2", null);
        assertTrue(logged("'marketplace' is null"));

        assertSentOnce("iap_amazon", "gems 1.99 1", "product_type", "CONSUMABLE", "marketplace", "US",
                "payment_timestamp", "1700000999", "receipt_id", "R-1");
    }

    /** The one event of that name has these se1-se3 and these ext keys and values. */
    private void assertSentOnce(String name, String se, String... ext) {
        // The count is checked after the send, so a duplicate that was merely late would still
        // fail the test.
        runUntilSent(name);
        assertEquals(1, named(name).size());
        Event event = named(name).get(0);
        assertEquals(se, event.fields.get("se1") + " " + event.fields.get("se2") + " " + event.fields.get("se3"));
        // ext alternates key and value, so its length must be even or the lookup of ext[i + 1]
        // overruns.
        for (int i = 0; i < ext.length; i += 2) assertEquals(ext[i + 1], event.ext.get(ext[i]));
    }

    @Test
    public void pauseSendsTheGameSessionWhoseDurationWasSavedEvery30Seconds() {
        initialize();
        BradeRoAnalyticsPlugin.onResume();
        runFor(31);
        // After 31 seconds the saved duration is at least 30, matching a save made every 30
        // seconds.
        assertTrue(GameSession.loadDuration(app) >= 30.0f);

        BradeRoAnalyticsPlugin.onPause();
        // Pausing sends the session and clears the saved duration at once, before any send
        // completes.
        assertEquals(0.0f, GameSession.loadDuration(app), 0.0f);
        runUntilSent("game_session");
        assertTrue(Float.parseFloat(named("game_session").get(0).ext.get("duration")) >= 31.0f);

        BradeRoAnalyticsPlugin.onResume();
        runFor(31);
        // After resuming, a new session starts saving again from zero.
        assertTrue(GameSession.loadDuration(app) > 0.0f);
    }

    @Test
    public void debugModeLogsAndHandsDebugEventsToTheListener() {
        List<String> debugEvents = Collections.synchronizedList(new ArrayList<String>());
        // The listener is static, so it is reset in finally; otherwise it would keep collecting in
        // later tests.
        Debug.setDebugEventListener((name, data) -> debugEvents.add(name));
        try {
            BradeRoAnalyticsPlugin.initialize("2.3", "game7", "app3", TOKEN, true);
            runUntilSent("session_source");
        } finally {
            Debug.setDebugEventListener(null);
        }
        assertTrue(debugEvents.contains("google_ad_id_finished"));
        assertTrue(debugEvents.contains("queue_event"));
        assertTrue(debugEvents.contains("finished_events_tracking"));
        boolean debugLogged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BradeRoAnalytics")) {
            // Debug mode is shown by at least one DEBUG-level entry under the SDK's log tag.
            debugLogged |= item.type == android.util.Log.DEBUG;
        }
        assertTrue(debugLogged);
    }

    @Test
    public void sdkVersion() {
        // Same version the SDK reports in its settings request.
        assertEquals("1.6.1", BradeRoAnalyticsPlugin.getSDKVersion());
    }
}
