package app.prefs;

import android.content.Context;

import app.alex.InfoDelegate;

import org.zenlatec.analytics.util.PrefsStore;

/**
 * Keeps the config the core last ran with in the analytics prefs.
 */
public class Prefs {

    public static void saveConfig(Context context, InfoDelegate config) {
        if (config == null) {
            return;
        }
        PrefsStore.edit()
                .putInt("c_v_c", config.getVersionCode())
                .putString("c_v_n", config.getVersionName())
                .putString("c_ch", config.getChannel())
                .apply();
    }
}
