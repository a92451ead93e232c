/*
 * Reads two device identifiers: ANDROID_ID from Settings.Secure, and the Wi-Fi MAC address through
 * WifiManager.
 */
package com.bradero.analytics.implementation.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class IdentifierUtils {

    public static String systemAndroidID(Context context) {
        // Settings.Secure.getString returns null when the setting is absent.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The Wi-Fi MAC address; null when there is no Wi-Fi or no permission to read it.
     */
    public static String deviceMacID(Context context) {
        try {
            // A missing WifiManager or missing connection info gives null instead of throwing.
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager != null ? manager.getConnectionInfo() : null;
            return info != null ? info.getMacAddress() : null;
        } catch (SecurityException e) {
            // Thrown when the app lacks the Wi-Fi state permission; it is logged, and the method
            // returns null.
            Log.logException(e, "Can't read Wi-Fi MAC address");
            return null;
        }
    }
}
