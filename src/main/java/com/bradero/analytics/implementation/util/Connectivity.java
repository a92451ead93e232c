/*
 * Classifies the device's active network: getConnectionType maps it to one of four ConnectionType
 * values and getConnectionSubTypeName gives its subtype name. Both read the network through
 * getActiveNetworkInfo, which returns null when the service is missing or access is refused.
 */
package com.bradero.analytics.implementation.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The active network as the tracking requests report it.
 */
public class Connectivity {

    public enum ConnectionType {
        /**
         * getName gives each constant's lower-case text; for example, Wifi gives "wifi".
         */
        None("none"),
        Wifi("wifi"),
        Carrier("carrier"),
        Other("other");

        private final String name;

        ConnectionType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static ConnectionType getConnectionType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that is active but not connected counts as None, the same as no network at
        // all.
        if (info == null || !info.isConnected()) return ConnectionType.None;

        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return ConnectionType.Wifi;
            case ConnectivityManager.TYPE_MOBILE:
                return ConnectionType.Carrier;
            default:
                // Any type other than Wi-Fi or mobile, such as Ethernet, gives Other.
                return ConnectionType.Other;
        }
    }

    /**
     * The carrier network's kind, such as "LTE"; null with no active network.
     */
    public static String getConnectionSubTypeName(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Unlike getConnectionType, this does not check isConnected, so an active network that is
        // disconnected still returns its subtype name.
        return info != null ? info.getSubtypeName() : null;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager != null ? manager.getActiveNetworkInfo() : null;
        } catch (SecurityException e) {
            Log.logException(e, "Can't get active network");
            return null;
        }
    }
}
