/*
 * Decides whether the app is a first-time install, using a preferences flag together with the
 * package's install and update times. Only the first call can return true. The flag is set before
 * the package lookup, so later calls, and any failure, return false.
 */
package com.bradero.analytics.implementation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.bradero.analytics.implementation.util.Log;
import com.bradero.analytics.implementation.util.Tag;

import java.util.Date;

public final class FreshInstallChecker {

	private static final String PREFS_KEY_FIRST_TIME_INSTALL_FLAG = "com.bradero.analytics.FirstTimeInstallFlag";

	@SuppressLint("NewApi")
	public static boolean isFirstTimeInstall(Context context) {
		if (context == null) throw new NullPointerException("Context is null");

		boolean firstTimeInstall = false;

		try {
			SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
			boolean checked = prefs.getBoolean(PREFS_KEY_FIRST_TIME_INSTALL_FLAG, false);

			if (!checked) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(PREFS_KEY_FIRST_TIME_INSTALL_FLAG, true);
				// commit writes synchronously, so the flag is stored before the package lookup. If
				// that lookup throws, the result stays false and the check is not retried.
				editor.commit();

				final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				long firstInstallTime = packageInfo.firstInstallTime;
				long lastUpdateTime = packageInfo.lastUpdateTime;

				Log.i(Tag.COMMON, "First install time: %s", new Date(firstInstallTime));
				Log.i(Tag.COMMON, "Last update time: %s", new Date(lastUpdateTime));

				// Treat a last update within one hour of the first install as the first time install.
				firstTimeInstall = (lastUpdateTime - firstInstallTime) < 1000 * 60 * 60;
			}
		} catch (Exception e) {
			// Any exception, from the preferences or the package manager, is logged and the method
			// returns false.
			Log.logException(e, "Can't detect if it's the first time install");
		}

		return firstTimeInstall;
	}

}
