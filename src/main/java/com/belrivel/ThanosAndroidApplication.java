/*
 * Sends Android memory-pressure callbacks to the Unity object "ThanosManager" as a
 * HandleMemoryWarning message. onLowMemory and onTrimMemory both go through one helper, which
 * ignores an UnsatisfiedLinkError or any exception raised while sending.
 */
package com.belrivel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

public class ThanosAndroidApplication extends Application {

	private void handleLowMemory() {
	    try	{
	    	UnityPlayer.UnitySendMessage("ThanosManager", "HandleMemoryWarning", "");
	    } catch(UnsatisfiedLinkError linkerror) {
	    	
	    } catch(Exception e) {
	    	
	    }
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		handleLowMemory();
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onTrimMemory(int level) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			super.onTrimMemory(level);
			
			// Trim levels from RUNNING_LOW upward send the warning. For example, RUNNING_MODERATE
			// (5) is ignored, while RUNNING_CRITICAL (15) and UI_HIDDEN (20) send it.
			if (level >= TRIM_MEMORY_RUNNING_LOW) {
				handleLowMemory();			
			}
		}
	}
}
