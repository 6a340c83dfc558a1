/*
 * Maps configuration modules onto a small pool of preference slots and keeps per-module
 * bookkeeping in one shared preference file. A module gets its slot the first time one is asked
 * for, handed out round-robin from a counter stored in that same file, and keeps that slot
 * afterwards. Looking up a single key scans the slots in order. The remaining helpers read and
 * write prefixed keys for an interval, a last request time and a version; the writers only add to
 * an editor, which the caller must apply.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;

import org.bridevo.prefs.PrefsStore;

public class ConfigPrefs {

    /**
     * Slot names that the round-robin counter cycles through.
     */
    private static final String[] moduleKeys = {"rm_cf_a", "rm_cf_b", "rm_cf_c", "rm_cf_d"};
    private static final int moduleCount = moduleKeys.length;

    public static String getModuleSlot(Context context, String key) {
        if (!PrefsStore.contains(context, "module_pref", key)) {
            int currentIndex = PrefsStore.getInt(context, "module_pref",
                    "pref_current_index", 0);
            // With four slots, a counter of 5 picks index 1, the second slot; the modulo keeps the
            // index in range while the stored counter keeps growing.
            String moduleName = moduleKeys[currentIndex % moduleCount];
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putString(key, moduleName);
            editor.putInt("pref_current_index", currentIndex + 1);
            editor.apply();
            return moduleName;
        } else {
            // The first slot is used as the default value for this read.
            return PrefsStore.getString(context, "module_pref", key, moduleKeys[0]);
        }
    }

    static String findStoredValue(Context context, String key) {
        // The first slot that contains the key wins, so a key present in two slots returns the
        // value from the earlier one.
        for (String moduleName : moduleKeys) {
            if (PrefsStore.contains(context, moduleName, key)) {
                return PrefsStore.getString(context, moduleName, key, null);
            }
        }
        return null;
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("module_pref", Context.MODE_PRIVATE);
    }

    public static int getIntValue(Context context, String key, int def) {
        return PrefsStore.getInt(context, "module_pref", joinKey("rc_intv", key), def);
    }

    public static void putIntValue(SharedPreferences.Editor editor, String key, int value) {
        editor.putInt(joinKey("rc_intv", key), value);
    }

    public static long getLastRequestTime(Context context, String key) {
        return PrefsStore.getLong(context, "module_pref", joinKey("module_la_req", key), 0L);
    }

    public static void putLastRequestTime(SharedPreferences.Editor editor, String key, long value) {
        editor.putLong(joinKey("module_la_req", key), value);
    }

    public static long getVersionCode(Context context, String key, long def) {
        return PrefsStore.getLong(context, "module_pref", joinKey("remote_m_vc", key), def);
    }

    public static void putVersionCode(SharedPreferences.Editor editor, String key, long value) {
        editor.putLong(joinKey("remote_m_vc", key), value);
    }

    /**
     * For example, prefix remote_m_vc and module ads give remote_m_vc_ads.
     */
    private static String joinKey(String prefix, String key) {
        return prefix + "_" + key;
    }

}
