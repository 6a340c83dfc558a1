/*
 * Static helpers used across the SDK: a lowercase hex SHA-1, a process-wide wrapping id counter,
 * hash-based ids for ads and placements, network checks gated by the SDK options, and a bit-flag
 * test. The only shared state is the atomic counter.
 */
package org.galvalor.stark.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.galvalor.stark.common.StarkOptions;
import org.galvalor.stark.common.StarkSDK;
import org.galvalor.stark.nativeads.StaticNativeAd;
import org.galvalor.stark.nativeads.NativeBundle;

public class Utils {

    private static final AtomicLong sNextGeneratedId = new AtomicLong(1);

    public static String sha1(String txt) {
        // Digests the UTF-8 bytes and appends each byte as two uppercase hex digits (%02X on a
        // Byte prints its unsigned form, e.g. -1 as FF), then lowercases the 40-character result;
        // any exception, including from a null txt, yields an empty string.
        StringBuilder result = new StringBuilder();
        try {
            MessageDigest instance = MessageDigest.getInstance("SHA-1");
            byte[] bytes = txt.getBytes("UTF-8");
            instance.update(bytes, 0, bytes.length);
            bytes = instance.digest();
            int length = bytes.length;
            for (int j = 0; j < length; j++) {
                result.append(String.format("%02X", new Object[]{Byte.valueOf(bytes[j])}));
            }
            return result.toString().toLowerCase(Locale.US);
        } catch (Exception e) {
            return "";
        }
    }


    public static long generateUniqueId() {
        long result;
        long newValue;
        // Compare-and-set loop: reads the current value, computes the next, and retries if another
        // thread changed it meanwhile, so concurrent callers get distinct values. The first call
        // returns 1 and stores 2; when the next value would reach Long.MAX_VALUE it resets to 1,
        // so returned ids run from 1 to Long.MAX_VALUE - 1.
        do {
            result = sNextGeneratedId.get();
            newValue = result + 1;
            if (newValue > 9223372036854775806L) {
                newValue = 1;
            }
        } while (!sNextGeneratedId.compareAndSet(result, newValue));

        return result;
    }

    @SuppressWarnings("ConstantConditions")
    public static int getAdId(StaticNativeAd staticNativeAd) {
        // Picks the hash input by preference: title plus main image URL, else title plus icon URL,
        // else title plus text; e.g. title "A" and main URL "u" hash "Au". A null title
        // concatenates as "null".
        String title = staticNativeAd.getTitle();
        if (staticNativeAd.getMainImage() != null && !TextUtils.isEmpty(staticNativeAd.getMainImage().getUrl())) {
            return (title + staticNativeAd.getMainImage().getUrl()).hashCode();
        } else if (staticNativeAd.getIconImage() != null && !TextUtils.isEmpty(staticNativeAd.getIconImage().getUrl())) {
            return (title + staticNativeAd.getIconImage().getUrl()).hashCode();
        } else {
            return (title + staticNativeAd.getText()).hashCode();
        }
    }

    public static int getPlacementId(NativeBundle nativeBundle) {
        // Hashes the entry read from extras joined with the bundle type's mKey, so equal ids under
        // different types give different values.
        String id = "";
        Map<String, Object> extras = nativeBundle.getExtras();
        try {
            switch (nativeBundle.getType()) {
                case FACEBOOK_NATIVE:
                case ADMOB_NATIVE:
                case MY_TARGET_NATIVE:
                    id = (String) extras.get("placement_id");
                    break;
                case UNION_OFFER:
                case UNION_RECOMMEND_NATIVE:
                case FAMILY_APP_UNION:
                case FAMILY_APP_RECOMMEND:
                    // String.valueOf turns a missing union_entry_id into the text "null" instead
                    // of failing.
                    id = String.valueOf(extras.get("union_entry_id"));
                    break;
                default:
                    id = (String) extras.get("placement_id");
            }
        } catch (Exception e) {
            // If extras is null or a value is not a String, id keeps its initial "" and only a log
            // line is written.
            Log.i("Utils", "", e);
        }
        return new StringBuilder(id).append(nativeBundle.getType().mKey).toString().hashCode();
    }


    public static boolean shouldCheckNetworkBeforeRequestAd() {
        StarkOptions starkOptions = StarkSDK.getStarkOptions();
        // False until init has stored options, so the check is off by default.
        return starkOptions != null && starkOptions.shouldCheckNetworkBeforeRequestAd();
    }


    public static boolean isNetworkConnected(Context context) {
        boolean connected;
        try {
            ConnectivityManager localConnectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo localNetworkInfo = localConnectivityManager.getActiveNetworkInfo();
            // True whenever getActiveNetworkInfo returns any object; any Throwable, such as from a
            // null context, reports false.
            connected = localNetworkInfo != null;
        } catch (Throwable e) {
            Log.e("Utils", "", e);
            return false;
        }
        return connected;
    }


    public static boolean bitMaskContainsFlag(final int bitMask, final int flag) {
        // True if any bit of flag is set in bitMask; e.g. mask 0b0010 with flag 0b0110 gives true,
        // and flag 0 always gives false.
        return (bitMask & flag) != 0;
    }


}
