/*
 * Extends the Unity player activity so that each launching or new intent reaches two consumers.
 * The first is an optional Swrve processIntent method found by reflection. The second is the Unity
 * object ThanosManager, through HandleDeepLink, when the intent is a VIEW carrying data. onCreate
 * looks up the method once and caches it. onResume calls it again with the current intent, and
 * onNewIntent replaces that intent first.
 */
package com.belrivel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ThanosUnityPlayerActivity extends UnityPlayerActivity{
	
    private Class  swrveMainActivityClass;
    /**
     * Stays null when the Swrve class or method is absent, which turns off the call in onResume.
     */
    private Method swrveProcessIntent;
	
	public ThanosUnityPlayerActivity () {
		swrveMainActivityClass = null;
		swrveProcessIntent = null;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Swrve push notifications: call the Swrve SDK through reflection, if present.
        try {
        	swrveMainActivityClass = Class.forName("com.swrve.unity.gcm.MainActivity");
     		Method[] methods = swrveMainActivityClass.getDeclaredMethods();
     		for (Method m : methods) {
     			// Matches by name only and takes the first declared method with that name. The
     			// null receiver means it is expected to be static and to accept a Context and an
     			// Intent.
     			if ("processIntent".equals(m.getName())) {
     				swrveProcessIntent = m;
     				try {
						m.invoke(null, getApplicationContext(), getIntent());
					} catch (IllegalAccessException e) {
					} catch (InvocationTargetException e) {
					}
     				break;
     			}
     	}
     	} catch (ClassNotFoundException e){
     		// Without the class, swrveProcessIntent stays null and only the deep link path runs.
     		swrveMainActivityClass = null;
     	}

    	handleDeepLink(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
	    if (swrveProcessIntent != null) {
			try {
				swrveProcessIntent.invoke(null, getApplicationContext(), getIntent());
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
	    }
    	// Swrve sees the intent before the Unity player resumes.
    	super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void handleDeepLink(Intent intent)
    {
        String action = intent.getAction();
        Uri data = intent.getData();

        // Only VIEW intents that carry a URI are forwarded. For example, a launcher intent with
        // the MAIN action and no data sends nothing.
        if(data != null && Intent.ACTION_VIEW.equals(action))
        {
            String url = data.toString();

   	      	// Pass the deep link URL to the Unity side.
       	    UnityPlayer.UnitySendMessage("ThanosManager", "HandleDeepLink", url);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// The new intent becomes the current one, so onResume passes it to Swrve.
    	setIntent(intent);
    	handleDeepLink(intent);
    }
}
