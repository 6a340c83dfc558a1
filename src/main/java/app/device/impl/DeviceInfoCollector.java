package app.device.impl;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import app.alex.Alex;
import app.device.DeviceInfoProvider;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.c.a.device.DeviceInfo;

/**
 * Reads the device's details from the platform.
 */
public class DeviceInfoCollector implements DeviceInfoProvider {

    @Override
    public Map<String, String> collect() {
        Context context = Alex.getContext();
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("model", Build.MODEL);
        fields.put("brand", Build.BRAND);
        fields.put("manufacturer", Build.MANUFACTURER);
        fields.put("os_version", Build.VERSION.RELEASE);
        fields.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        fields.put("locale", Locale.getDefault().toString());
        fields.put("time_zone", TimeZone.getDefault().getID());
        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            fields.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
            fields.put("android_id", DeviceInfo.getAndroidId(context));
        }
        return fields;
    }
}
