package com.swrve.unity.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the Swrve push SDK's Unity entry point (not on the package registries). It only
 * logs each intent it is handed, under the tag "Swrve".
 */
public class MainActivity {

    public static void processIntent(Context context, Intent intent) {
        Log.i("Swrve", "processIntent(" + intent + ")");
    }
}
