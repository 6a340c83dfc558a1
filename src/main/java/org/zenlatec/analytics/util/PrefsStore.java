package org.zenlatec.analytics.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.alex.Alex;

import java.util.Set;

/**
 * The analytics core's own preferences file.
 */
public class PrefsStore {

    static final String FILE = "xalex_prefs";

    public static SharedPreferences getPrefs() {
        return Alex.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor edit() {
        return getPrefs().edit();
    }

    public static int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public static int getInt3(String key, int defValue) {
        return getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    public static long getLong3(String key, long defValue) {
        return getLong(key, defValue);
    }

    public static void setInt(String key, int value) {
        edit().putInt(key, value).apply();
    }

    public static void setLong(String key, long value) {
        edit().putLong(key, value).apply();
    }

    public static Set<String> getStringSet2(String key, Set<String> defValue) {
        return getPrefs().getStringSet(key, defValue);
    }
}
