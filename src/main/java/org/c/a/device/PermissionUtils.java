/*
 * Permission and debugging checks. checkPermission asks the context about this process's own pid
 * and uid. isAdbEnabled reads the ADB setting from global or system settings depending on API
 * level. isRuntimePermissionModel is true only when both the target SDK and the device SDK are at
 * least 23.
 */
package org.c.a.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * 权限判断工具类
 */
public class PermissionUtils {

    /**
     * 检测是否有权限，返回值与系统检测相同。
     */
    public static int checkPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }

        // 0 is PackageManager.PERMISSION_GRANTED. If the check throws outside the runtime
        // permission model, the result stays granted; under that model it becomes -1,
        // PERMISSION_DENIED.
        int iPermission = 0;
        try {
            int pid = android.os.Process.myPid();
            int uid = android.os.Process.myUid();
            iPermission = context.checkPermission(permission, pid, uid);
        } catch (Exception ignored) {

            if (isRuntimePermissionModel(context)) {
                // 运行时权限模型下检测失败视为未授权
                iPermission = -1;
            }
        }

        return iPermission;
    }

    /**
     * 检查系统是否开启adb调试
     */
    public static boolean isAdbEnabled(Context context) {
        boolean enabled = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Settings.Global is used from API 17 on. A missing setting defaults to 0, and only
            // the value 1 counts as enabled.
            enabled = Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;

        } else {
            enabled = Settings.System.getInt(context.getContentResolver(), Settings.System.ADB_ENABLED, 0) == 1;
        }
        return enabled;
    }

    public static boolean isRuntimePermissionModel(Context context) {
        return (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }
}
