package org.zenlatec.analytics;

import org.zenlatec.analytics.util.PrefsStore;

/**
 * The core's switches and limits. Each travels over the binder by its ordinal; a value set through
 * ContextUtils is kept in the analytics prefs and read back by init().
 */
public enum Config {
    ENABLE_ALEX(1),
    ENABLE_UPLOAD_INNER_EVENT(1),
    ENABLE_ACTIVITY_TRACKER_WHITE_LIST(0),
    ENABLE_TRACK_APP_LIVE_TIME(1),
    ENABLE_TRACK_APP_USE_TIME(1),
    ENABLE_TRACK_SCREEN_ON_DURATION(1),
    ENABLE_SCREEN_ON_OR_OFF_INNER_DOT(1),
    ENABLE_SCREEN_ON_OR_OFF_COUNT_DOT(1),
    ENABLE_UPLOAD_HEARTBEAT_EVENT_SUPPORT_TIME_TICKS(1),
    ENABLE_DEBUG_LOGGER(0),
    ENABLE_NEW_INSTALL_STRATEGY(0),
    ENABLE_PROCESS_START_INNER_DOT(1),
    MAX_INTERVAL_MILLISECOND_FOR_ALL_ACTIVITY_STOPPED(30 * 60 * 1000L),
    MAX_MILLISECOND_FOR_CLEARING_OVERDUE_EVENT(7 * 24 * 60 * 60 * 1000L),
    MAX_EVENT_COUNT_FOR_UPLOAD(100),
    MAX_RECORD_COUNT_FOR_UPLOADING_AT_NORMAL_USE(30),
    MAX_INTERVAL_MILLISECOND_FOR_UPLOADING_SUCCESS_AT_NORMAL_USE(30 * 60 * 1000L),
    MAX_INTERVAL_MILLISECOND_FOR_UPLOADING_FAILURE_AT_NORMAL_USE(5 * 60 * 1000L);

    private final long defaultValue;
    private volatile long value;

    Config(long defaultValue) {
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    /** Reads the stored values over the defaults. */
    public static void init() {
        for (Config config : values()) {
            config.value = PrefsStore.getLong(key(config), config.defaultValue);
        }
    }

    static String key(Config config) {
        return "cfg_" + config.name().toLowerCase();
    }

    void set(long value) {
        this.value = value;
        PrefsStore.setLong(key(this), value);
    }

    public long getValue() {
        return value;
    }

    public boolean isEnabled() {
        return value != 0;
    }

    public boolean c() {
        return isEnabled();
    }

    public boolean getBooleanValue() {
        return isEnabled();
    }

    public long getDefaultLong() {
        return defaultValue;
    }

    public boolean getDefaultBoolean() {
        return defaultValue != 0;
    }
}
