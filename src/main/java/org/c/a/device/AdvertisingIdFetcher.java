/*
 * Reads the advertising ID and the limit-ad-tracking flag by calling the Google Play services
 * client library through reflection, so this code needs no compile-time dependency on it. fetch
 * leaves its results in package-visible fields, which AdvertisingIdConnection copies after a true
 * return.
 */
package org.c.a.device;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class AdvertisingIdFetcher {
    String advertisingId = null;
    boolean limitAdTracking = false;

    boolean fetch(Context context) {
        // An ID from an earlier successful call on the same instance is reused without another
        // lookup.
        if (!TextUtils.isEmpty(advertisingId)) {
            return true;
        }

        try {
            Class<?> advertisingIdClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");

            Method getAdvertisingIdInfoMethod = advertisingIdClientClass.getMethod("getAdvertisingIdInfo", Context.class);
            Object advertisingIdInfo = getAdvertisingIdInfoMethod.invoke(null, context);

            Class<?> infoClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
            Method getIdMethod = infoClass.getMethod("getId");
            Method isLimitAdTrackingEnabledMethod = infoClass.getMethod("isLimitAdTrackingEnabled");

            advertisingId = (String) getIdMethod.invoke(advertisingIdInfo);
            limitAdTracking = (Boolean) isLimitAdTrackingEnabledMethod.invoke(advertisingIdInfo);
            return true;
        } catch (Exception e) {
            // Any failure, such as a missing class or method, an invocation error or a null
            // Boolean on unboxing, resets the ID to "" and returns false so the caller falls back
            // to the service.
            advertisingId = "";
            return false;
        }
    }
}
