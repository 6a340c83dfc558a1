/*
 * Static readers of device properties: the serial line from /proc/cpuinfo, the Android ID from
 * secure settings and the OpenGL ES version from ActivityManager. Failures give null, or "" for
 * the GL version, instead of an exception. getLegacyValue always returns null.
 */
package org.c.a.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class DeviceInfo {

    /**
     * 从 /proc/cpuinfo 读取CPU序列号
     */
    public static String readCpuSerial() {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/cpuinfo")));
            String line = null;
            int n = 1;
            // Because n is tested before it is incremented, at most 99 lines are read, and the
            // first matching line ends the search.
            while (n++ < 100 && null != (line = br.readLine())) {
                line = line.toLowerCase(Locale.US);
                int index = line.indexOf("serial");
                int tmpIndex = line.indexOf(":");
                // The line is lower-cased first, so "Serial : 12AB" matches and yields "12ab"; the
                // serial is therefore always returned in lower case.
                if (index > -1 && tmpIndex > 0) {
                    line = line.substring(tmpIndex + 1);
                    // The text after the colon is empty only when the colon ends the line, which
                    // returns null; otherwise it is trimmed, so a line with only spaces after the
                    // colon gives "".
                    if (!TextUtils.isEmpty(line)) {
                        line = line.trim();
                    } else {
                        return null;
                    }
                    return line;
                }
            }
        } catch (IOException e) {
            // 读取失败时返回 null
        } finally {
            // Closing happens in finally, so the reader is released both on early returns and
            // after an IOException.
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                // do nothing.
            }
        }
        return null;
    }

    public static String getAndroidId(Context ctx) {
        try {
            // Any exception from the settings lookup gives null.
            return Settings.Secure.getString(ctx.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }


    @Deprecated
    public static String getLegacyValue(Context ctx) {

        return null;
    }

    /**
     * 获得GL版本号
     */
    public static String getGlEsVersion(Context context) {
        // Stays "" when the service or its configuration info is unavailable.
        String glVersion = "";
        ActivityManager activityManager = (ActivityManager) context.
                getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            ConfigurationInfo configInfo = activityManager.getDeviceConfigurationInfo();
            if (configInfo != null) {
                glVersion = configInfo.getGlEsVersion();
            }
        }
        return glVersion;
    }
}
