/*
 * Robolectric tests of ThanosAndroidApplication and ThanosUnityPlayerActivity, checked only
 * through the messages logged under the "Swrve" and "Unity" tags. launch resolves each intent
 * through the package manager and starts the activity class it finds, and sent collects one tag's
 * messages in the order they were logged. The tests cover passing the launch intent under "Swrve",
 * passing deep links to "Unity" only for VIEW intents that carry data, passing the current intent
 * again on every resume, and warnings for trim levels at or above RUNNING_LOW and for onLowMemory.
 */
package com.belrivel;

import static org.junit.Assert.*;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The application and activity that the manifest names, with the Unity and Swrve stand-ins
 * logging what they are sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ThanosAppTest {
    private static final String DEEP_LINK = "com.belrivel.slingoblast://level/3";

    private static List<String> sent(String tag) {
        List<String> messages = new ArrayList<String>();
        // Keeps only the message text, in the order ShadowLog recorded it for that tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    /** Resolves the intent through the manifest and launches the activity it names. */
    @SuppressWarnings("unchecked")
    private static ActivityController<ThanosUnityPlayerActivity> launch(Intent intent) throws Exception {
        // Setting the package limits resolution to this app's own activities; if nothing matches,
        // resolveActivity returns null and the test fails here.
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name;
        // setup takes the activity through create, start, resume and making it visible, so
        // everything logged on launch is present when launch returns.
        return Robolectric.buildActivity((Class<ThanosUnityPlayerActivity>) Class.forName(name), intent).setup();
    }

    @Test
    public void launchHandsTheIntentToSwrveAndSendsNoDeepLink() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ThanosAndroidApplication);
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        // The first "Swrve" message must describe the launcher intent; Intent.toString writes the
        // action as "act=...".
        assertTrue(sent("Swrve").get(0).contains("act=android.intent.action.MAIN"));
        // A launcher intent carries no URI, so nothing at all may be logged under "Unity".
        assertTrue(sent("Unity").isEmpty());
    }

    @Test
    public void deepLinkLaunchReachesUnity() throws Exception {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(DEEP_LINK)));

        // Exactly one message, of the form ThanosManager.HandleDeepLink(<uri>), with the URI text
        // unchanged.
        assertEquals(List.of("ThanosManager.HandleDeepLink(" + DEEP_LINK + ")"), sent("Unity"));
    }

    @Test
    public void newViewIntentReachesUnityAndOtherIntentsAreIgnored() throws Exception {
        ActivityController<ThanosUnityPlayerActivity> controller = launch(new Intent(Intent.ACTION_MAIN));

        // A SEND intent that carries data, followed by a VIEW intent with no data: neither may
        // reach "Unity".
        controller.newIntent(new Intent(Intent.ACTION_SEND, Uri.parse(DEEP_LINK)));
        controller.newIntent(new Intent(Intent.ACTION_VIEW));
        assertTrue(sent("Unity").isEmpty());
        // The query string is part of the URI that is passed on: "?bonus=1" appears inside the
        // parentheses.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(DEEP_LINK + "?bonus=1")));
        assertEquals(List.of("ThanosManager.HandleDeepLink(" + DEEP_LINK + "?bonus=1)"), sent("Unity"));
    }

    @Test
    public void resumeHandsTheCurrentIntentToSwrveAgain() throws Exception {
        ActivityController<ThanosUnityPlayerActivity> controller = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(DEEP_LINK)));
        // The count after launch is used as a baseline, so the test does not depend on how many
        // messages launching logs.
        int launched = sent("Swrve").size();

        controller.pause().resume();
        List<String> swrve = sent("Swrve");
        // One pause and resume cycle adds exactly one "Swrve" message, and the first new message
        // is at index launched.
        assertEquals(launched + 1, swrve.size());
        assertTrue(swrve.get(launched).contains("act=android.intent.action.VIEW"));

        controller.newIntent(new Intent(Intent.ACTION_SEND));
        controller.pause().resume();
        // Index launched + 1 is the right one only if newIntent logs nothing under "Swrve" itself;
        // the resume after it has to pass the SEND intent, which has replaced the launch intent.
        assertTrue(sent("Swrve").get(launched + 1).contains("act=android.intent.action.SEND"));
    }

    @Test
    public void memoryPressureAtOrAboveRunningLowWarnsUnity() {
        ThanosAndroidApplication application = (ThanosAndroidApplication) RuntimeEnvironment.getApplication();
        String warning = "ThanosManager.HandleMemoryWarning()";

        // TRIM_MEMORY_RUNNING_MODERATE (5) is below TRIM_MEMORY_RUNNING_LOW (10), so it must not
        // produce a warning.
        application.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE);
        assertTrue(sent("Unity").isEmpty());
        application.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertEquals(List.of(warning), sent("Unity"));
        // onLowMemory sends the same warning again, so two identical messages are expected.
        application.onLowMemory();
        assertEquals(List.of(warning, warning), sent("Unity"));
    }
}
