/*
 * Provides key-value string storage through the app's content provider. It falls back to a
 * shared-preferences file when the provider fails, or uses that file outright when useDirectPrefs
 * is set. Booleans are stored as "true"/"false" strings on top of the string calls.
 * isProviderAvailable probes the provider and caches the outcome in static state shared by all
 * callers.
 */
package org.c.a.device;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public class ConsentStore {
    /**
     * 0 means not yet probed, 1 means the provider answered, and 2 means the probe query returned
     * null.
     */
    private static int providerState = 0;
    /**
     * When true, reads and writes skip the provider entirely.
     */
    public static boolean useDirectPrefs;

    public static String getValue(final Context mContext, final String key, final String defaultValue) {
        // An empty default is passed to the provider as a marker value
        String defaultObject = defaultValue;
        if (TextUtils.isEmpty(defaultObject))
            defaultObject = "fantasy_null";
        if (useDirectPrefs) {
            String str = PrefsStore.getString(mContext, key, defaultValue);
            return str;
        } else {
            Uri uri = Uri.parse(getContentUri(mContext, "pref_string") + "/" + key + "/" + defaultObject);
            Cursor cursor = null;
            Object result = defaultValue;
            try {
                cursor = mContext.getContentResolver().query(uri, null, null, null, null);
                // A null or empty cursor leaves the caller's default in place, and a marker value
                // read back is mapped to that default too.
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex("value"));
                    if ("fantasy_null".equals(result))
                        result = defaultValue;
                }
                if (null != cursor) {
                    cursor.close();
                    cursor = null;
                }
                return (String) result;
            } catch (Exception e) {
                // Any provider failure falls back to the local preferences, using the original
                // default.
                result = PrefsStore.getString(mContext, key, defaultValue);
                return (String) result;
            } finally {
                if (null != cursor) {
                    cursor.close();
                    cursor = null;
                }
            }
        }
    }

    public static boolean getBoolean(final Context mContext, final String key, final boolean defaultValue) {
        String result = getValue(mContext, key, String.valueOf(defaultValue));
        try {
            // Boolean.valueOf yields true only for "true" in any letter case, so null or any other
            // text gives false.
            return Boolean.valueOf(result);
        } catch (Exception e) {
            return false;
        }
    }

    public static void putValue(final Context mContext, final String key, final String value) {
        if (useDirectPrefs) {
            PrefsStore.putString(mContext, key, value);
        } else {
            try {
                Uri uri = Uri.parse(getContentUri(mContext, "pref_string_insert"));
                ContentValues values = new ContentValues();
                values.put("key", key);
                values.put("value", value);
                // Insert failures fall back to preferences, so the value may end up stored only
                // locally.
                mContext.getContentResolver().insert(uri, values);
            } catch (Exception e) {
                PrefsStore.putString(mContext, key, value);
            }
        }
    }

    public static void putBoolean(final Context context, final String key, final boolean value) {
        putValue(context, key, String.valueOf(value));
    }

    public static boolean isProviderAvailable(Context context) {
        // The answer is cached after the first definite result, so the provider is probed once per
        // process unless the probe throws.
        if (0 != providerState) {
            return 1 == providerState;
        }
        Uri uri = Uri.parse(getContentUri(context, "pref_string") + "/p_k_fan_ag/false");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    uri,
                    null, null, null, null);
            // An exception before this assignment leaves the state at 0, so this call returns
            // false and the next call probes again.
            providerState = (null != cursor) ? 1 : 2;
            if (null != cursor) {
                cursor.close();
                cursor = null;
            }
            return 1 == providerState;
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
                cursor = null;
            }
        }
        return 1 == providerState;
    }

    public static final String getAuthority(Context context) {
        // The authority is derived from the package name, so each app uses its own provider.
        final String authority = "com.fantasy.provider_" + context.getPackageName();
        return authority;
    }

    public static final String getContentUri(Context context, String mode) {
        return "content://" + getAuthority(context) + "/" + mode + "/";
    }

    public static class PrefsStore {
        private static SharedPreferences getPrefs(Context context) {
            // MODE_MULTI_PROCESS makes the file be reloaded when another process has changed it,
            // instead of relying on a cached in-memory copy.
            return context.getSharedPreferences("pref_fantasy",
                    Context.MODE_MULTI_PROCESS);
        }

        public static void putString(Context ctx, String name, String value) {
            final SharedPreferences prefs = getPrefs(ctx);
            // commit writes synchronously before returning.
            prefs.edit().putString(name, value)
                    .commit();
        }

        public static String getString(Context ctx, String name, String defVal) {
            return getPrefs(ctx).getString(name, defVal);
        }

        static boolean getBoolean(Context mContext, String key, boolean defaultValue) {
            String result = getString(mContext, key, String.valueOf(defaultValue));
            try {
                return Boolean.valueOf(result);
            } catch (Exception e) {
                return false;
            }
        }

        static void putBoolean(Context context, String key, boolean value) {
            putString(context, key, String.valueOf(value));
        }
    }
}
