package org.galvalor.stark.share;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own small settings, kept in one SharedPreferences file.
 */
public class StarkSharedPref {

    private static final String FILE = "stark_shared_pref";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
