// Stand-in for the InMobi ad SDK's permission check (outside code): whether the app holds a permission.
package com.inmobi.commons.core.utilities;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionUtils {
    public static boolean hasPermission(Context context, String tag, String permission) {
        return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
