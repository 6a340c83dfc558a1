package com.gardevio.gcm;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * GCM tasks run when the GCM classes are there and Google Play services is installed.
 */
public class GcmAvailability {

    public static boolean isAvailable(Context context) {
        try {
            Class.forName("com.google.android.gms.gcm.GcmNetworkManager");
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
