package org.welmero.extention;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Set;

public class PrefStore {
    /**
     * Every value in this class lives in the private "neptuneplus_pref" file.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("neptuneplus_pref", Context.MODE_PRIVATE);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // commit() writes synchronously, unlike setLong, which uses apply().
        editor.commit();
    }


    public static boolean getBoolean4(Context context, String key, boolean defVal) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(key, defVal);
    }

    public static long getLong4(Context context, String key, long defVal) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getLong(key, defVal);
    }


    public static void setLong(Context context, String key, long value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static String getString4(Context context, String key, String defVal) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(key, defVal);
    }

    /**
     * Stores a bundle to shared-preference.
     * Nothing is committed if the bundle holds a value that is not a String, Long or Integer.
     *
     * @param b the bundle containing data to be stored to shared-preference.
     */
    @SuppressLint("CommitPrefEdits")
    public static void saveBundle(Context context, Bundle b) {
        Set<String> keys = b.keySet();
        int count = keys.size();
        // An empty bundle returns before an editor is opened.
        if (count == 0) {
            return;
        }
        boolean allSupported = true;
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            Object o = b.get(key);
            if (o instanceof String) {
                editor.putString(key, (String) o);
            } else if (o instanceof Long) {
                editor.putLong(key, (long) o);
            } else if (o instanceof Integer) {
                editor.putInt(key, (int) o);
            } else {
                // The loop keeps going after an unsupported value, but the staged edits are then
                // dropped without being committed.
                allSupported = false;
            }
        }
        if (allSupported) {
            editor.commit();
        }
    }


    /**
     * A key that is missing reads as 0, so two missing keys compare equal.
     */
    public static boolean sameLongValue(Context context, String key1, String key2) {
        SharedPreferences prefs = getPrefs(context);
        long value = prefs.getLong(key1, 0);
        long value2 = prefs.getLong(key2, 0);
        return value == value2;
    }
}
