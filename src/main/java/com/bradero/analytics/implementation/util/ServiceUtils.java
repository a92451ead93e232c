/*
 * Looks up the TelephonyManager system service; getSystemService can return null, which callers
 * have to handle.
 */
package com.bradero.analytics.implementation.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class ServiceUtils {

    public static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
