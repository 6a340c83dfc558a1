/*
 * Country-code helpers. One reads the country of the current configuration's first locale, and
 * another forwards to CountryUtils. isListed tests a code against a fixed set, which the static
 * initializer must have filled when the class loaded.
 */
package org.c.a.device;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Locale;

public class LocaleUtils {
    private static final HashSet<String> listedCodes;

    static {
        // The set is built by nibble-swapping a byte table, turning the result into a String with
        // the platform default charset, and splitting it on commas; each piece becomes one member.
        String[] arr = NibbleSwapper.swapNibblesToString(new byte[]{20, 69, -62, 36, 84, -62, 36, 116, -62, 52, -107, -62, -124, 37, -62, 52, -91,
                -62, 68, -76, -62, 84, 84, -62, 100, -108, -62, 100, 37, -62, 68, 84, -62, 116, 37, -62, -124, 85, -62,
                -108, 84, -62, -108, 69, -62, -60, 101, 20, -62, -60, 69, -62, -60, 85, -62, -44, 69, -62, -28, -60,
                -62, 5, -60, -62, 5, 69, -62, 37, -12, -62, 53, -76, -62, 53, -108, -62, 84, 53, -62, 53, 84, -62, 85,
                -76, -62, 116, 36, -62, -60, 101, -62, -60, -108, -62, -108, 53, -62, -28, -12, -62, 52, -124}).split(",");
        listedCodes = new HashSet<>(arr.length);
        for (String s : arr) {
            listedCodes.add(s);
        }
    }


    /**
     * 获取当前配置的国家或地区代码
     *
     * @return 国家或地区代码
     */

    public static String getCountryCode(Context context) {
        // On API 24 and above the first entry of the locale list is used, and below that the
        // single locale field; getCountry may return "".
        final Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.getResources()
                .getConfiguration().getLocales()
                .get(0) : context.getResources().getConfiguration().locale;
        return locale.getCountry();
    }

    public static String getLocaleCountry(Context context) {
        return CountryUtils.getCountryCode(context);
    }


    public static boolean isListed(String iso3166_1_alpha_2) {
        if (TextUtils.isEmpty(iso3166_1_alpha_2)) {
            return false;
        }

        // Upper-casing with Locale.US lets lower-case input such as "ab" match "AB", independent
        // of the default locale's case rules.
        String code = iso3166_1_alpha_2.toUpperCase(Locale.US);
        return listedCodes.contains(code);
    }
}
