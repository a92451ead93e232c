package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine's player (Unity is not rebuilt here). It holds the current
 * activity and only logs each message sent to a Unity object, under the tag "Unity".
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * This only logs, while Unity delivers the message to the named object.
     */
    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("Unity", object + "." + method + "(" + message + ")");
    }
}
