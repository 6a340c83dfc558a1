/*
 * Lazily created singleton that reads interstitial ad settings from game_ads.prop, which
 * GameAdConfig and BannerAdConfig also read. Each getter reads a local value under a dotted key,
 * using a hard-coded default, passes it with a second short key to RemoteConfigUtils.a and then
 * shapes the result. The enable flag is on only for 1 and the load timeout is converted from
 * seconds to milliseconds. The four count getters and the play time minimum are raised to at least
 * 1. The strategy and expire getters return their string unchanged.
 */
package com.sylatec;

import android.content.Context;
import android.text.TextUtils;

public class InterstitialAdConfig extends org.c.prefs.PlainPreferences {
    private static final String PROP_FILE_NAME = "game_ads.prop";
    private Context appContext;
    private static InterstitialAdConfig instance;

    private InterstitialAdConfig(Context context) {
        super(context, PROP_FILE_NAME);
        appContext = context.getApplicationContext();
    }

    /**
     * Double-checked lazy creation under the class lock; the context passed on any later call is
     * ignored.
     */
    public static InterstitialAdConfig getInstance(final Context context) {
        if (instance == null) {
            synchronized (InterstitialAdConfig.class) {
                if (instance == null) {
                    instance = new InterstitialAdConfig(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private String getStringOrDefault(String key, String defaultValue) {
        String value = getString(key);
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    public boolean isInterEnabled() {
        String gameId = "inter.enable";
        String xalId = "gGs5LsN";
        int value = getInt(gameId, 0);
        int remote = org.welmero.RemoteConfigUtils.a(xalId, value);
        return  remote == 1;
    }

    public String getInterExpireTime() {
        String gameId = "game.inter.ad.expire.time.second";
        String xalId = "LaVYAgl";
        String value = getStringOrDefault(gameId, "");
        return org.welmero.RemoteConfigUtils.a(xalId, value);
    }

    public long getInterLoadTimeoutMillis() {
        String gameId = "game.inter.ad.load.timeout.second";
        String xalId = "wa5Le3n";
        long value = getLong(gameId, 30L);
        long remoteSecond = org.welmero.RemoteConfigUtils.a(xalId, value);
        // Only negative values fall back to 30 seconds; 0 gives a 0 ms timeout and 20 gives 20000.
        if (remoteSecond < 0) {
            remoteSecond = 30;
        }
        return remoteSecond * 1000;
    }

    public String getInterFailSourceStrategy() {
        String gameId = "game.inter.game.fail.ad.source.strategy";
        String xalId = "KPIuuuK";
        String value = getStringOrDefault(gameId, "");
        return org.welmero.RemoteConfigUtils.a(xalId, value);
    }

    public String getInterResultSourceStrategy() {
        String gameId = "game.inter.breakthrough.result.ad.source.strategy";
        String xalId = "0a9kCTo";
        String value = getStringOrDefault(gameId, "");
        return org.welmero.RemoteConfigUtils.a(xalId, value);
    }

    public int getInterStartCount() {
        String gameId = "game.inter.start.count";
        String xalId = "Pa43POI";
        // The local default is 4, but a zero or negative result is raised to 1, not reset to 4.
        int value = getInt(gameId, 4);
        int remote = org.welmero.RemoteConfigUtils.a(xalId, value);
        if (remote <= 0) remote = 1;
        return remote;
    }

    public int getInterPlayTimeMin() {
        String gameId = "game.inter.play.time.min";
        String xalId = "MPA4a82";
        // The variable named min holds the local default of 2. The clamp to 1 comes after the
        // RemoteConfigUtils.a step, so -1 ends as 1.
        int min = getInt(gameId, 2);
        int remote = org.welmero.RemoteConfigUtils.a(xalId, min);
        if (remote <= 0) remote = 1;
        return remote;
    }

    public int getInterFailCount() {
        String gameId = "game.inter.fail.count";
        String xalId = "daxGJNL";
        int min = getInt(gameId, 2);
        int remote = org.welmero.RemoteConfigUtils.a(xalId, min);
        if (remote <= 0) remote = 1;
        return remote;
    }

    public int getInterBreakthroughSuccessCount() {
        String gameId = "game.inter.breakthrough.success.count";
        String xalId = "vHTeY82";
        // The default is 3 here and in the breakthrough fail count below; both use the same clamp,
        // so 0 becomes 1.
        int min = getInt(gameId, 3);
        int remote = org.welmero.RemoteConfigUtils.a(xalId, min);
        if (remote <= 0) remote = 1;
        return remote;
    }

    public int getInterBreakthroughFailCount() {
        String gameId = "game.inter.breakthrough.fail.count";
        String xalId = "0PC1FLw";
        int min = getInt(gameId, 3);
        int remote = org.welmero.RemoteConfigUtils.a(xalId, min);
        if (remote <= 0) remote = 1;
        return remote;
    }

}
