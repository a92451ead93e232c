/*
 * Drives the analytics SDK end to end under Robolectric against a local HTTP backend. Most tests
 * start the backend with chosen settings, initialize the SDK (sometimes after writing its config
 * file), log events, then advance the looper or clock until the backend has recorded the expected
 * batch. Assertions read the backend's recorded settings queries and events, the files the SDK
 * leaves in its directory, and its log. Several tests check that file-held state (cached settings,
 * stored and refused batches, session duration and count) survives destroy and reinitialization.
 * The last two tests drive the tracker's stop/restore and the dispatch queue's cancel directly.
 */
package com.bradero.analytics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.bradero.analytics.implementation.EventEntry;
import com.bradero.analytics.implementation.GameSession;
import com.bradero.analytics.implementation.events.EventTracker;
import com.bradero.analytics.implementation.util.dispatch.ConcurrentList;
import com.bradero.backend.AnalyticsBackend.Event;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BradeRoAnalyticsTest extends AnalyticsTestBase {

    @Test
    public void initializeFetchesSettingsCachesThemAndSendsSessionSource() throws Exception {
        // The backend serves trackDelay 2, and the test later expects it written to default.cfg,
        // which proves the settings were cached.
        startBackend("trackDelay", "2");
        start();

        Map<String, String> query = backend.settingsRequests.get(0);
        assertEquals("1.6.1", query.get("sdk_version"));
        assertEquals("com.belrivel.slingoblast", query.get("app_id[package_name]"));
        assertNotNull(query.get("device_id[google_aid]"));

        Event event = named("session_source").get(0);
        assertEquals("/track/game7/app3", event.path);
        // The first start after a fresh install reports new_install 1 and session instance 1; a
        // second start moves instance to 2 and drops new_install.
        assertEquals("1", event.ext.get("new_install"));
        assertEquals("1", event.ext.get("instance"));

        String cfg = new String(Files.readAllBytes(file("default.cfg").toPath()), "utf-8");
        assertTrue(cfg.contains("trackDelay \"2\""));
        assertTrue(cfg.contains("trackURL \"" + backend.baseURL() + "/track\""));
    }

    @Test
    public void missingRequiredParamIsRefused() {
        // Each pass removes one required key from an otherwise valid set, so a refusal can only
        // come from that key.
        for (String name : new String[] {"game_id", "app_id", "token"}) {
            Map<String, String> params = params(TOKEN);
            params.remove(name);
            assertThrows(IllegalArgumentException.class, () -> BradeRoAnalytics.initialize(app, params));
            // A refused initialize must leave the SDK uninitialized, or the next pass would run
            // against an instance left by the last.
            assertTrue(BradeRoAnalytics.isNull());
        }
    }

    @Test
    public void cachedSettingsAreUsedWhenTheSettingsRequestFails() throws Exception {
        startBackend();
        // The config's baseURL points at a path the backend doesn't serve, so the only way to get
        // a trackURL is the cached one.
        writeConfig("baseURL \"" + backend.baseURL() + "/missing\"", "trackURL \"" + backend.baseURL() + "/track\"");

        start();
        assertTrue(backend.settingsRequests.isEmpty());
    }

    @Test
    public void loggedEventsAreStoredAndPostedInABatchAfterTrackDelay() throws Exception {
        startBackend("trackDelay", "3");
        start("user_id", "u9");
        int before = backend.events.size();

        BradeRoAnalytics.logEvent("plain");
        BradeRoAnalytics.logEvent("with_ext", Collections.<String, Object>singletonMap("level", 4));
        BradeRoAnalytics.logEvent("with_se", "a", "b", "c");
        BradeRoAnalytics.logEvent("full", "x", null, null, Collections.<String, Object>singletonMap("mode", "classic"));
        // Two seconds is short of the 3-second trackDelay, so nothing has been posted yet; the
        // events must only be on disk in gh-events.
        runFor(2);
        assertEquals(before, backend.events.size());
        assertTrue(file("gh-events").exists());

        runUntilSent("full");
        assertEquals(before + 4, backend.events.size());
        // A user_id given at start is appended to the track path after game and app.
        assertEquals("/track/game7/app3/u9", named("plain").get(0).path);
        assertEquals("4", named("with_ext").get(0).ext.get("level"));
        Event withSe = named("with_se").get(0);
        assertEquals("a b c", withSe.fields.get("se1") + " " + withSe.fields.get("se2") + " " + withSe.fields.get("se3"));
        assertEquals("x", named("full").get(0).fields.get("se1"));
        assertEquals("classic", named("full").get(0).ext.get("mode"));
    }

    @Test
    public void queueKeepsOnlyTheNewestEventsOfItsSize() throws Exception {
        startBackend();
        // With trackQueueSize 2, the four logged events compete with session_source for two slots,
        // and only e4 of e1 to e4 is sent alongside session_source.
        writeConfig("baseURL \"" + backend.settingsURL() + "\"", "trackQueueSize \"2\"");
        BradeRoAnalytics.initialize(app, params(TOKEN));
        for (int i = 1; i <= 4; i++) BradeRoAnalytics.logEvent("e" + i);

        runUntilSent("session_source");
        assertEquals(1, named("e4").size());
        assertTrue(named("e1").isEmpty() && named("e2").isEmpty() && named("e3").isEmpty());
    }

    @Test
    public void eventsOlderThanTheQueueAgeAreDropped() throws Exception {
        startBackend();
        writeConfig("baseURL \"" + backend.settingsURL() + "\"", "trackQueueAge \"60\"");
        BradeRoAnalytics.initialize(app, params(TOKEN));
        BradeRoAnalytics.logEvent("stale");
        // Sixty-one seconds is one past trackQueueAge 60, so "stale" is too old by the time the
        // batch is built, while "fresh" is not.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        BradeRoAnalytics.logEvent("fresh");

        runUntilSent("fresh");
        assertTrue(named("stale").isEmpty());
    }

    @Test
    public void facebookUserIsSentOnceAndNullIsRefused() throws Exception {
        startBackend();
        start();
        JSONObject user = new JSONObject().put("id", "42").put("name", "Ann");

        BradeRoAnalytics.logFBGraphUser(user);
        // The same user logged twice must give one graph_data event.
        BradeRoAnalytics.logFBGraphUser(user);
        BradeRoAnalytics.logFBGraphUser(null);
        assertTrue(logged("Can't log FB graph user: userJson is null"));

        runUntilSent("graph_data");
        assertEquals(1, named("graph_data").size());
        assertEquals("42", named("graph_data").get(0).ext.get("id"));
        assertEquals("Ann", named("graph_data").get(0).ext.get("name"));
    }

    @Test
    public void durationLeftByAnUnstoppedSessionIsSentOnTheNextStart() throws Exception {
        startBackend();
        new GameSession(app).start();
        // The session is never stopped; after 31 seconds its saved duration is expected to be 30,
        // which leaves it to the next start to send.
        shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS);

        start();
        assertEquals(30.0f, Float.parseFloat(named("game_session").get(0).ext.get("duration")), 0.01f);
        // Sending the left-over duration also clears it, so it can't be sent twice.
        assertEquals(0.0f, GameSession.loadDuration(app), 0.0f);
    }

    @Test
    public void refusedBatchIsKeptAndSentOnTheNextStart() throws Exception {
        startBackend();
        // With a wrong token the backend answers 403, and the batch is expected to move from
        // gh-events to gh-failed-events rather than be lost.
        BradeRoAnalytics.initialize(app, params("wrong"));
        BradeRoAnalytics.logEvent("kept");
        // Waits for both files, since checking only one could pass mid-move.
        runUntil(() -> file("gh-failed-events").exists() && !file("gh-events").exists());
        assertTrue(backend.events.isEmpty());
        BradeRoAnalytics.destroy();

        start();
        assertEquals(1, named("kept").size());
        assertFalse(file("gh-failed-events").exists());
    }

    @Test
    public void remoteSwitchOffStopsTrackingAndDeletesStoredEvents() throws Exception {
        startBackend("trackDisabled", "1");
        BradeRoAnalytics.initialize(app, params(TOKEN));
        BradeRoAnalytics.logEvent("before");

        // With trackDisabled 1, tracking shuts off after settings arrive, and the already queued
        // "before" must be deleted, not sent.
        runUntil(() -> logged("Event tracking disabled"));
        assertFalse(file("gh-events").exists());
        BradeRoAnalytics.logEvent("after");
        assertTrue(logged("Can't log event 'after'"));
        // Six seconds gives any delayed batch time to go out, so an empty backend shows nothing
        // was sent.
        runFor(6);
        assertTrue(backend.events.isEmpty());
    }

    // With the session number and new_install across starts

    @Test
    public void destroySendsTheFinalSessionOnTheNextStartAndGoesBackToNull() throws Exception {
        startBackend();
        start();
        BradeRoAnalytics.destroy();
        assertTrue(BradeRoAnalytics.isNull());
        BradeRoAnalytics.logEvent("after_destroy");
        assertTrue(logged("Can't log event after_destroy"));

        BradeRoAnalytics.initialize(app, params(TOKEN));
        // Waits for the second session_source and an emptied gh-events, so every event of this
        // start has been posted before the checks.
        runUntil(() -> named("session_source").size() == 2 && !file("gh-events").exists());
        Event second = named("session_source").get(1);
        assertEquals("2", second.ext.get("instance"));
        assertNull(second.ext.get("new_install"));
        // The session closed by destroy is sent on the next start with its own instance number, 1.
        assertEquals("1", named("game_session").get(0).ext.get("instance"));
        assertTrue(named("after_destroy").isEmpty());
    }

    // The tracker's stop, which destroy calls, and the queue it waits on

    @Test
    public void trackerRestoredAfterAStopSendsAgain() throws Exception {
        startBackend("trackDelay", "2");
        start();
        EventTracker tracker = new EventTracker(app);
        tracker.enableTracking();
        tracker.queueEvent(new EventEntry("restored", null, null, null, null, 1));
        // The event is queued and the tracker stopped before any send; runFor(3) then lets the
        // 2-second trackDelay pass while stopped.
        tracker.stop();
        runFor(3);

        tracker.restore();
        // Passes only if restore resumes sending what was queued before the stop.
        runUntilSent("restored");
    }

    @Test
    public void cancellingTheQueueWakesAThreadWaitingForIt() throws Exception {
        ConcurrentList<String> queue = new ConcurrentList<String>(file("queue"));
        CountDownLatch blocked = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // The queue's looper is kept busy outside any operation, so the next one stays queued.
        queue.asyncDispatch(list -> new Handler(Looper.myLooper()).post(() -> {
            blocked.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }));
        // Waits until the looper is really held, so the next operation can't run before the
        // cancel.
        blocked.await();
        queue.asyncDispatch(list -> { });
        // The waiter blocks in waitUntilAllOperationsAreFinished, since the queued empty operation
        // can't run.
        Thread waiter = new Thread(queue::waitUntilAllOperationsAreFinished);
        // A daemon thread can't keep the test JVM alive if cancel never wakes it.
        waiter.setDaemon(true);
        waiter.start();
        while (waiter.isAlive() && waiter.getState() != Thread.State.WAITING) Thread.sleep(10);

        queue.cancelAllOperations();
        // A bounded join turns a missed wake-up into a failed assertion instead of a hung test.
        waiter.join(5000);
        // The looper is released only after the join, so the pending operation was still pending
        // when cancelled.
        release.countDown();
        assertFalse(waiter.isAlive());
    }
}
