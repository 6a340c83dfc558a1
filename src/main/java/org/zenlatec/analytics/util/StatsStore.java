package org.zenlatec.analytics.util;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * The core's switches and the statistics it accumulates between reports (counters, page use and
 * live time, screen-on time), kept in the analytics prefs. Each accumulator is reset once its
 * report event is stored.
 */
public class StatsStore {

    private static final String COUNTER_NAMES = "_e_n_s";
    private static final String DURATIONS = "s_dur";
    private static final String INTERVALS = "s_int";
    private static final String TOTAL = "s_tot";

    public static int getCounterValue() {
        return PrefsStore.getInt("l_v_c", 0);
    }

    public static void setCounterValue(int versionCode) {
        PrefsStore.setInt("l_v_c", versionCode);
    }

    public static boolean isAltEnabled() {
        return PrefsStore.getPrefs().getBoolean("is_old_user_acm", false);
    }

    public static void setAltEnabled(boolean oldUser) {
        PrefsStore.edit().putBoolean("is_old_user_acm", oldUser).apply();
    }

    /** Drops every accumulated statistic. */
    public static void resetAll() {
        SharedPreferences.Editor editor = PrefsStore.edit();
        for (String name : counterNames()) {
            editor.remove("count_" + name);
        }
        editor.remove(COUNTER_NAMES).remove(DURATIONS).remove(INTERVALS).remove(TOTAL).apply();
    }

    public static boolean isReportingEnabled() {
        return PrefsStore.getPrefs().getBoolean("r_e", true);
    }

    public static void setReportingEnabled(boolean enabled) {
        PrefsStore.edit().putBoolean("r_e", enabled).apply();
    }

    /** Sets whether uploads are allowed, and marks that it was set. */
    public static void setFlagWithMark(boolean allowed) {
        PrefsStore.edit().putBoolean("u_a", allowed).putBoolean("u_a_m", true).apply();
    }

    public static boolean isDebugFlag() {
        return PrefsStore.getPrefs().getBoolean("u_a_m", false);
    }

    public static boolean isSamplingEnabled() {
        return PrefsStore.getPrefs().getBoolean("u_a", false);
    }

    public static boolean getFlag(String module) {
        return PrefsStore.getPrefs().getBoolean("e_f_" + module, false);
    }

    public static void setFlag(String module, boolean value) {
        PrefsStore.edit().putBoolean("e_f_" + module, value).apply();
    }

    public static boolean getFlagOrTrue(String module) {
        return PrefsStore.getPrefs().getBoolean("s_f_" + module, true);
    }

    public static void setFlagOverride(String module, boolean value) {
        PrefsStore.edit().putBoolean("s_f_" + module, value).apply();
    }

    private static Set<String> counterNames() {
        return new HashSet<String>(PrefsStore.getStringSet2(COUNTER_NAMES, new HashSet<String>()));
    }

    public static synchronized void incrementCounter(String name) {
        Set<String> names = counterNames();
        names.add(name);
        PrefsStore.edit().putStringSet(COUNTER_NAMES, names)
                .putInt("count_" + name, PrefsStore.getInt("count_" + name, 0) + 1).apply();
    }

    /** The positive counters, by name. */
    public static Bundle buildCounterBundle() {
        Bundle bundle = new Bundle();
        for (String name : counterNames()) {
            int count = PrefsStore.getInt("count_" + name, 0);
            if (count > 0) {
                bundle.putInt(name, count);
            }
        }
        return bundle;
    }

    /** When the counters began to count. */
    public static long getStartTime() {
        return PrefsStore.getLong("c_s_t", 0L);
    }

    /** The counters were reported: they start again from zero. */
    public static void markPageStat(SharedPreferences.Editor editor) {
        for (String name : counterNames()) {
            editor.remove("count_" + name);
        }
        editor.remove(COUNTER_NAMES);
    }

    public static void markPageStatTime(SharedPreferences.Editor editor) {
        editor.putLong("c_s_t", System.currentTimeMillis());
    }

    public static synchronized void addDuration(String page, long millis) {
        Map<String, Long> durations = readMap(DURATIONS);
        add(durations, page, millis);
        add(durations, "app_visible", millis);
        writeMap(DURATIONS, durations);
    }

    /** Use time per page, and "app_visible" for all pages together. */
    public static Map<String, Long> collectDurations() {
        return readMap(DURATIONS);
    }

    public static void onDurationEventStored() {
        PrefsStore.edit().remove(DURATIONS).apply();
    }

    public static synchronized void recordInterval(String page, long start, long end) {
        Map<String, Long> intervals = readMap(INTERVALS);
        add(intervals, page, end - start);
        writeMap(INTERVALS, intervals);
    }

    /** The total live time and the live time per page, or null when nothing was recorded. */
    public static Pair<Long, HashMap<String, Long>> collectIntervalStats() {
        HashMap<String, Long> intervals = readMap(INTERVALS);
        if (intervals.isEmpty()) {
            return null;
        }
        long total = 0;
        for (long value : intervals.values()) {
            total += value;
        }
        return new Pair<Long, HashMap<String, Long>>(total, intervals);
    }

    public static void onIntervalKeyEventStored() {
        PrefsStore.edit().remove(INTERVALS).apply();
    }

    public static synchronized void addToTotal(long millis) {
        PrefsStore.setLong(TOTAL, getTotalDuration() + millis);
    }

    public static long getTotalDuration() {
        return PrefsStore.getLong(TOTAL, 0L);
    }

    public static void onTotalEventStored() {
        PrefsStore.edit().remove(TOTAL).apply();
    }

    public static long getLastUploadTime() {
        return PrefsStore.getLong("l_u_t", 0L);
    }

    public static void markUploadTime() {
        PrefsStore.setLong("l_u_t", System.currentTimeMillis());
    }

    public static long getLastSessionTime() {
        return PrefsStore.getLong("l_s_t", 0L);
    }

    public static void markSessionTime() {
        PrefsStore.setLong("l_s_t", System.currentTimeMillis());
    }

    public static long getLastEventTime() {
        return PrefsStore.getLong("l_ev_t", 0L);
    }

    public static void markEventTime() {
        PrefsStore.setLong("l_ev_t", System.currentTimeMillis());
    }

    private static void add(Map<String, Long> map, String key, long value) {
        Long old = map.get(key);
        map.put(key, old == null ? value : old + value);
    }

    private static HashMap<String, Long> readMap(String key) {
        HashMap<String, Long> map = new HashMap<String, Long>();
        try {
            JSONObject json = new JSONObject(PrefsStore.getPrefs().getString(key, "{}"));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String name = keys.next();
                map.put(name, json.getLong(name));
            }
        } catch (Exception e) {
        }
        return map;
    }

    private static void writeMap(String key, Map<String, Long> map) {
        PrefsStore.edit().putString(key, new JSONObject(map).toString()).apply();
    }
}
