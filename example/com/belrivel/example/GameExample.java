/*
 * Runs one scripted game session inside Robolectric against a local AnalyticsBackend, then prints
 * every message logged under the "Swrve" and "Unity" tags. main starts the backend on the given
 * port, hands its settings URL to the test method through a system property, runs this class with
 * JUnitCore, prints any failure traces, stops the backend and exits with 0 on success or 1
 * otherwise. playOneSession writes default.cfg, launches the activity with a deep link and then
 * drives the plug-in's initialize, event, purchase, pause, resume and destroy calls in order,
 * letting the main looper run between the groups of calls.
 */
package com.belrivel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.belrivel.ThanosUnityPlayerActivity;
import com.bradero.analytics.unity.BradeRoAnalyticsPlugin;
import com.bradero.backend.AnalyticsBackend;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * Example, not a test: does the hosts' part of one game session under Robolectric (Android
 * launching the app, the game's Unity scripts calling the plug-in) against the analytics backend
 * replacement, then prints what Unity was sent and what Swrve was handed.
 * Usage: GameExample PORT
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    private static final String TOKEN = "example-token";

    public static void main(String[] args) throws Exception {
        // args[0] must be a port number; a missing or non-numeric argument throws here, before
        // anything has started.
        AnalyticsBackend backend = new AnalyticsBackend(Integer.parseInt(args[0]), TOKEN, Collections.<String, String>emptyMap());
        // JUnitCore builds its own instance of this class, so a system property is how the URL
        // reaches playOneSession.
        System.setProperty("example.settingsURL", backend.settingsURL());
        Result result = JUnitCore.runClasses(GameExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The backend is stopped before System.exit, and the exit code is taken from the JUnit
        // result: 0 only when the test passed.
        backend.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void playOneSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // default.cfg in the app's files folder is written before initialize runs; its one line
        // quotes the backend's settings URL as the baseURL value.
        try (FileWriter writer = new FileWriter(new File(app.getFilesDir(), "default.cfg"))) {
            writer.write("baseURL \"" + System.getProperty("example.settingsURL") + "\"\n");
        }

        ActivityController<ThanosUnityPlayerActivity> game = Robolectric.buildActivity(ThanosUnityPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("com.belrivel.slingoblast://level/3"))).setup();

        // initialize is called from a thread other than the main one, and join waits only for that
        // call to return; run(8) then lets the main looper process whatever was posted to it.
        Thread unity = new Thread(() -> BradeRoAnalyticsPlugin.initialize("1.0", "game7", "app3", TOKEN, true));
        unity.start();
        unity.join();
        run(8);

        BradeRoAnalyticsPlugin.logEvent("level_complete", "3", null, null, "score=120&mode=classic");
        BradeRoAnalyticsPlugin.logGoogleInAppPurchase("inapp", "coins_100", "0.99", System.currentTimeMillis(), "GPA.1", "EUR");
        // The same purchase, with the same order id, is logged a second time in a row.
        BradeRoAnalyticsPlugin.logGoogleInAppPurchase("inapp", "coins_100", "0.99", System.currentTimeMillis(), "GPA.1", "EUR");
        BradeRoAnalyticsPlugin.logAmazonInAppPurchase("CONSUMABLE", "gems", "1.99", System.currentTimeMillis(), "R-1", "US");
        run(8);

        // Each lifecycle change of the activity is followed by the matching plug-in call: the
        // activity pauses first, then the plug-in's onPause runs, and resume follows the same
        // order.
        game.pause();
        BradeRoAnalyticsPlugin.onPause();
        game.resume();
        BradeRoAnalyticsPlugin.onResume();
        run(8);

        // A second deep link arrives while the activity is running, followed by memory pressure at
        // RUNNING_LOW; the looper is not run again after destroy, so only messages logged by then
        // are printed.
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("com.belrivel.slingoblast://bonus/7")));
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        BradeRoAnalyticsPlugin.destroy();

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Swrve")) System.out.println("Swrve was handed: " + item.msg);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) System.out.println("Unity was sent: " + item.msg);
    }

    /** Lets the main looper run for that many seconds while the SDK's threads work. */
    private static void run(int seconds) throws InterruptedException {
        // run(8) makes 80 steps, each advancing the main looper's clock by 100 ms and sleeping 10
        // ms of real time, which gives the SDK's other threads about 0.8 s to work.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
