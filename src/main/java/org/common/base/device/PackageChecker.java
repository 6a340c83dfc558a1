package org.common.base.device;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

/**
 * Facts about installed packages, read from the PackageManager.
 */
public class PackageChecker {

    public static int getVersionCode(Context context) {
        PackageInfo pi = getInfo(context, context.getPackageName());
        return pi == null ? 0 : pi.versionCode;
    }

    /**
     * The app's flags in the device report: its version code.
     */
    public static int getFlags(Context context) {
        return getVersionCode(context);
    }

    public static long getInstallTime(Context context, String packageName) {
        PackageInfo pi = getInfo(context, packageName);
        return pi == null ? 0 : pi.firstInstallTime;
    }

    public static long getLastUpdateTime(Context context, String packageName) {
        PackageInfo pi = getInfo(context, packageName);
        return pi == null ? 0 : pi.lastUpdateTime;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return getInfo(context, packageName) != null;
    }

    public static boolean isPathAccessible(Context context, String path) {
        return path != null && new File(path).canRead();
    }

    private static PackageInfo getInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }
}
