package com.bradero.analytics.implementation.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class ManifestUtils {

    /**
     * Checks whether a list of permissions are granted.
     *
     * @param context required context.
     * @param permissions list of Android permissions as defined in the Manifest with the uses-permission tag.
     * @return true if all permissions are granted, otherwise false.
     */
    public static boolean isGrantedPermissions(Context context, String ... permissions) {
        // Checked before the loop, so a null context fails even when no permissions are given.
        if(context == null) {
            throw new IllegalArgumentException("Context is null");
        }
        // With no permissions the loop is skipped and the result is true. The loop stops at the
        // first permission that is not granted.
        for(String permission : permissions) {
            if(context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the manifest line for a permission, e.g. "<uses-permission android:name=\"X\" />" for
     * X.
     */
    public static String manifestPermissionTag(String permission) {
        return String.format("<uses-permission android:name=\"%s\" />", permission);
    }
}
