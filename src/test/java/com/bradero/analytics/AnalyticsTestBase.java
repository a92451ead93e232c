/*
 * Shared setup for SDK tests under Robolectric. startBackend starts an AnalyticsBackend with the
 * given settings and writes default.cfg pointing at its settings URL; start then initializes the
 * SDK with the standard game, app and token params and waits for the first event to arrive.
 * runUntil and runFor advance the main looper in steps of 100 ms, named and logged inspect the
 * backend's events and the log, and tearDown destroys the SDK and stops the backend after each
 * test. writeConfig overwrites default.cfg, so calling it after startBackend drops the baseURL
 * line unless the caller repeats it.
 */
package com.bradero.analytics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bradero.backend.AnalyticsBackend;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts the backend replacement, points the SDK at it through default.cfg as a start does, and
 * runs the main looper while the SDK's threads work.
 */
public abstract class AnalyticsTestBase {
    protected static final String TOKEN = "secret";

    protected final Context app = RuntimeEnvironment.getApplication();
    protected AnalyticsBackend backend;

    /** Starts the backend with settings given as name, value pairs; default.cfg points at it. */
    protected void startBackend(String... settings) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        // Name, value pairs: ("a", "1", "b", "2") gives {a=1, b=2}; an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < settings.length; i += 2) map.put(settings[i], settings[i + 1]);
        backend = new AnalyticsBackend(0, TOKEN, map);
        writeConfig("baseURL \"" + backend.settingsURL() + "\"");
    }

    protected void writeConfig(String... lines) throws IOException {
        // FileWriter truncates any earlier file, and every line is ended with "\n".
        try (FileWriter writer = new FileWriter(file("default.cfg"))) {
            for (String line : lines) writer.write(line + "\n");
        }
    }

    protected File file(String name) {
        return new File(app.getFilesDir(), name);
    }

    protected static Map<String, String> params(String token, String... more) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(BradeRoAnalytics.PARAM_GAME_ID, "game7");
        params.put(BradeRoAnalytics.PARAM_APP_ID, "app3");
        params.put(BradeRoAnalytics.PARAM_TOKEN, token);
        // The extra pairs are added after the defaults, so they can replace them: params(TOKEN,
        // PARAM_APP_ID, "x") uses "x" in place of "app3".
        for (int i = 0; i < more.length; i += 2) params.put(more[i], more[i + 1]);
        return params;
    }

    /** Initializes and waits until session_source reached the backend. */
    protected void start(String... moreParams) {
        BradeRoAnalytics.initialize(app, params(TOKEN, moreParams));
        runUntilSent("session_source");
    }

    /** Runs until an event of that name reached the backend and the queue is empty again. */
    protected void runUntilSent(String name) {
        // Both checks must hold together: an event with that name has reached the backend, and no
        // "gh-events" file is left in the files folder.
        runUntil(() -> !named(name).isEmpty() && !file("gh-events").exists());
    }

    protected List<AnalyticsBackend.Event> named(String name) {
        List<AnalyticsBackend.Event> result = new ArrayList<AnalyticsBackend.Event>();
        // The list is read under its own monitor, and the matches are copied into a new list that
        // stays usable after the lock is released.
        synchronized (backend.events) {
            for (AnalyticsBackend.Event event : backend.events) {
                if (name.equals(event.name())) result.add(event);
            }
        }
        return result;
    }

    protected static boolean logged(String text) {
        // Searches every tag's messages and matches on any substring of the text.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    protected static void runUntil(BooleanSupplier condition) {
        // The condition is checked before each step, for at most 400 steps: 40 s of looper time
        // and about 4 s of real sleep. If it still fails, the assertion fails with "condition not
        // met in time".
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            step();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    protected static void runFor(int seconds) {
        // runFor(3) makes 30 steps and advances the looper's clock by 3 s.
        for (int i = 0; i < seconds * 10; i++) {
            step();
        }
    }

    private static void step() {
        // idleFor moves the main looper's clock forward 100 ms and runs the tasks that fall due;
        // the real 10 ms sleep gives the SDK's background threads time to work.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // An interrupt is turned into an unchecked exception, so the helpers need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }

    @After
    public void tearDown() {
        // The SDK is destroyed before the backend stops; backend is still null when a test never
        // called startBackend.
        BradeRoAnalytics.destroy();
        if (backend != null) backend.stop();
    }
}
