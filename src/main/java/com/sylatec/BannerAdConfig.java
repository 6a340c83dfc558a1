/*
 * Lazily created singleton that reads banner ad settings from the game_ads.prop file, which
 * GameAdConfig and InterstitialAdConfig also read. Each getter reads a local value under a dotted
 * key, using a hard-coded default, then passes that value with a second, short key to
 * RemoteConfigUtils.a and uses the result. The flags count as on only when that result equals 1.
 * The load timeout is converted from seconds to milliseconds.
 */
package com.sylatec;

import android.content.Context;
import android.text.TextUtils;

public class BannerAdConfig extends org.c.prefs.PlainPreferences {

    private static final String PROP_FILE_NAME = "game_ads.prop";
    private Context appContext;
    private static BannerAdConfig instance;

    private BannerAdConfig(Context context) {
        super(context, PROP_FILE_NAME);
        appContext = context.getApplicationContext();
    }

    /**
     * Double-checked creation under the class lock. Only the first caller's context is used,
     * reduced to the application context so no activity is held.
     */
    public static BannerAdConfig getInstance(final Context context) {
        if (instance == null) {
            synchronized (BannerAdConfig.class) {
                if (instance == null) {
                    instance = new BannerAdConfig(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private String getStringOrDefault(String key, String defaultValue) {
        String value = getString(key);
        // A missing value and an empty value both become the default, so with the default "" they
        // look the same.
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    public boolean isBannerGameAdShow() {
        String gameId = "game.banner.game.ad.show";
        String xalId = "aae91Ju";
        int value = getInt(gameId, 0);
        int remote = org.welmero.RemoteConfigUtils.a(xalId, value);
        return remote == 1;
    }

    public boolean isBannerEnabled() {
        String gameId = "banner.enable";
        String xalId = "baKqw16";
        int value = getInt(gameId, 0);
        int remote = org.welmero.RemoteConfigUtils.a(xalId, value);
        return  remote == 1;
    }

    public String getBannerExpireTime() {
        String gameId = "game.banner.ad.expire.time.second";
        String xalId = "eHmRf9d";
        String value = getStringOrDefault(gameId, "");
        return org.welmero.RemoteConfigUtils.a(xalId, value);
    }

    public long getBannerLoadTimeoutMillis() {
        String gameId = "game.banner.ad.load.timeout.second";
        String xalId = "LPkiiTC";
        long value = getLong(gameId, 30L);
        long remoteSecond = org.welmero.RemoteConfigUtils.a(xalId, value);
        // Only negative results fall back to 30 seconds; 0 passes through and gives a 0 ms
        // timeout, while 45 becomes 45000.
        if (remoteSecond < 0) {
            remoteSecond = 30;
        }
        return remoteSecond * 1000;
    }

    public String getBannerSourceStrategy() {
        String gameId = "game.banner.game.ad.source.strategy";
        String xalId = "1GdTXQC";
        String value = getStringOrDefault(gameId, "");
        return org.welmero.RemoteConfigUtils.a(xalId, value);
    }
}
