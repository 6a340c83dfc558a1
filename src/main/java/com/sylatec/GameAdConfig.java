/*
 * Lazily created singleton that reads in-game ad settings from game_ads.prop, the same file
 * BannerAdConfig and InterstitialAdConfig read. Each getter reads a local value under a dotted key
 * with a hard-coded default and passes it with a second short key to RemoteConfigUtils.a. The
 * enable flag is true only for a result of 1, the load timeout turns seconds into milliseconds and
 * the fail show count is kept at 1 or more. The strategy and expire getters return the string
 * result unchanged.
 */
package com.sylatec;

import android.content.Context;
import android.text.TextUtils;

public class GameAdConfig extends org.c.prefs.PlainPreferences {

    private static final String PROP_FILE_NAME = "game_ads.prop";
    private Context appContext;
    private static GameAdConfig instance;

    private GameAdConfig(Context context) {
        super(context, PROP_FILE_NAME);
        appContext = context.getApplicationContext();
    }

    /**
     * Double-checked creation under the class lock. Only the first caller's context is used,
     * reduced to the application context before it is stored.
     */
    public static GameAdConfig getInstance(final Context context) {
        if (instance == null) {
            synchronized (GameAdConfig.class) {
                if (instance == null) {
                    instance = new GameAdConfig(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private String getStringOrDefault(String key, String defaultValue) {
        String value = getString(key);
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    public boolean isEnabled() {
        String gameId = "enable";
        String xalId = "4aXgXDv";
        int value = getInt(gameId, 0);
        int remote = org.welmero.RemoteConfigUtils.a(xalId, value);
        return  remote == 1;
    }

    public String getExpireTime() {
        String gameId = "game.ad.expire.time.second";
        String xalId = "AGIexMb";
        String value = getStringOrDefault(gameId, "");
        return org.welmero.RemoteConfigUtils.a(xalId, value);
    }

    public long getLoadTimeoutMillis() {
        String gameId = "game.ad.load.timeout.second";
        String xalId = "28mcEf";
        long value = getLong(gameId, 30L);
        long remoteSecond = org.welmero.RemoteConfigUtils.a(xalId, value);
        // Only negative values fall back to 30 seconds; 0 is kept and gives 0 ms, and 30 gives
        // 30000.
        if (remoteSecond < 0) {
            remoteSecond = 30;
        }
        return remoteSecond * 1000;
    }

    public String getDeadResultSourceStrategy() {
        String gameId = "game.deadresult.ad.source.strategy";
        String xalId = "IaJWPvI";
        String value = getStringOrDefault(gameId, "");
        return org.welmero.RemoteConfigUtils.a(xalId, value);
    }

    public String getReviveSourceStrategy() {
        String gameId = "game.revivepage.ad.source.strategy";
        String xalId = "qPX0he7";
        String value = getStringOrDefault(gameId, "");
        return org.welmero.RemoteConfigUtils.a(xalId, value);
    }

    public String getBreakthroughFailSourceStrategy() {
        String gameId = "game.breakthrough.fail.ad.source.strategy";
        String xalId =  "vtPaVI";
        String value = getStringOrDefault(gameId, "");
        return org.welmero.RemoteConfigUtils.a(xalId, value);
    }

    public int getBreakthroughFailShowCount() {
        String gameId = "game.breakthrough.fail.show.ad.count";
        String xalId = "cGLMBLt";
        int value = getInt(gameId, 1);
        int actualValue = org.welmero.RemoteConfigUtils.a(xalId, value);
        // Zero or negative becomes 1, so -2 gives 1 while 3 stays 3.
        if (actualValue <= 0) actualValue = 1;
        return actualValue;
    }
}
