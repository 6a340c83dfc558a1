/*
 * Declares tunable settings as static fields, each pairing a config key with bounds and a default,
 * and reads them on demand. TimedConfig and IntConfig resolve a value by asking the current
 * OdinProcessor's ConfigProvider for the key, falling back to the default when no processor or
 * provider exists, then clamping the result into [min, max]. TimedConfig then converts from its
 * unit to seconds or milliseconds. Nothing is cached, so each getter call asks the provider again
 * and reflects its current answer; BoolConfig only stores a key and a default.
 */
package org.elrotec.init;

import java.util.concurrent.TimeUnit;

import odin.core.OdinProcessor;

public class OdinConfig {

    /**
     * Arguments are key, min, max, default and unit, with bounds and default in that unit. For
     * example launchTimeout accepts 0 to 30 minutes and defaults to 1, so getMillis() returns
     * 60000 when no provider answers.
     */
    public static TimedConfig launchTimeout = new TimedConfig("Ca1U25K", 0, 30, 1, TimeUnit.MINUTES);
    public static IntConfig retryPolicy = new IntConfig("SNcwwo", 1, 10, 2);
    public static TimedConfig sessionTimeout = new TimedConfig("FHpvxrg", 1, 336, 168, TimeUnit.HOURS);
    public static TimedConfig pollInterval = new TimedConfig("uPWuBCq", 1, 24, 8, TimeUnit.HOURS);
    public static TimedConfig syncInterval = new TimedConfig("kaUh2Aa", 30, 1440, 60, TimeUnit.MINUTES);
    public static TimedConfig refreshInterval = new TimedConfig("dPPXXF0", 30, 1440, 60, TimeUnit.MINUTES);
    public static TimedConfig warmupDelay = new TimedConfig("iHgjFJV", 0, 20, 5, TimeUnit.MINUTES);
    public static TimedConfig cacheInterval = new TimedConfig("yGQOylJ", 1, 24, 8, TimeUnit.HOURS);
    public static TimedConfig quietPeriod = new TimedConfig("3aACVzR", 60, 1440, 480, TimeUnit.MINUTES);
    public static TimedConfig idleTimeout = new TimedConfig("vV3LCn", 60, 1440, 480, TimeUnit.MINUTES);
    public static TimedConfig flushInterval = new TimedConfig("OGzQ1g3", 1, 60, 5, TimeUnit.SECONDS);
    public static TimedConfig backoffWindow = new TimedConfig("ePbbWql", 30, 1440, 120, TimeUnit.MINUTES);
    public static TimedConfig expiryWindow = new TimedConfig("KPX8eR0", 30, 1440, 60, TimeUnit.MINUTES);
    public static TimedConfig pingInterval = new TimedConfig("EHTzxNZ", 30, 1440, 60, TimeUnit.MINUTES);
    public static TimedConfig heartbeatInterval = new TimedConfig("5fMZDR", 30, 1440, 60, TimeUnit.MINUTES);
    public static IntConfig batchSize = new IntConfig("9ClTjJ", 0, 100, 20);
    public static TimedConfig uploadWindow = new TimedConfig("UGO8kJS", 60, 1440, 480, TimeUnit.MINUTES);
    public static TimedConfig reportWindow = new TimedConfig("1KXvDP", 30, 1440, 120, TimeUnit.MINUTES);
    public static TimedConfig maxAge = new TimedConfig("KGNh3LK", 30, 1440, 60, TimeUnit.MINUTES);
    public static TimedConfig staleAge = new TimedConfig("MgXAYu", 30, 1440, 60, TimeUnit.MINUTES);
    public static TimedConfig weeklyWindow = new TimedConfig("m1N3Cn", 1, 168, 24, TimeUnit.HOURS);
    public static TimedConfig monthlyWindow = new TimedConfig("wGfToPf", 1, 720, 168, TimeUnit.HOURS);
    public static TimedConfig tickInterval = new TimedConfig("RPgke3F", 5, 3600, 10, TimeUnit.SECONDS);
    public static TimedConfig shortWindow = new TimedConfig("8HRL15f", 1, 60, 3, TimeUnit.MINUTES);
    public static IntConfig maxRetries = new IntConfig("6HQfLlg", 1, 100, 3);
    public static TimedConfig probeWindow = new TimedConfig("CGSXdnQ", 10, 60, 30, TimeUnit.MINUTES);
    public static TimedConfig dayWindow = new TimedConfig("hXJOLo", 1, 24, 2, TimeUnit.HOURS);
    public static TimedConfig weekWindow = new TimedConfig("NgGpLh", 1, 168, 1, TimeUnit.HOURS);
    public static TimedConfig longWindow = new TimedConfig("OaNJ2Em", 1, 168, 24, TimeUnit.HOURS);
    public static IntConfig maxStorage = new IntConfig("rPwttqU", 100, 1000000, 10000);
    public static IntConfig maxEntries = new IntConfig("qPwTdml", 0, 1000, 100);
    public static IntConfig maxQueue = new IntConfig("BaATGH3", 0, 1000, 10);
    public static IntConfig maxBatch = new IntConfig("vvPhrb", 0, 1000, 100);
    public static IntConfig maxPending = new IntConfig("AGlUoXM", 0, 1000, 10);
    public static TimedConfig sleepWindow = new TimedConfig("ZaKrpOE", 30, 1440, 480, TimeUnit.MINUTES);
    public static IntConfig maxFileSize = new IntConfig("A52Zuj", 0, 102400, 1);
    public static IntConfig maxLogSize = new IntConfig("mPQItfY", 0, 102400, 1);
    public static BoolConfig sendEnabled = new BoolConfig("pHgEUKQ", true);
    public static BoolConfig logEnabled = new BoolConfig("fPQVIFI", true);
    public static BoolConfig traceEnabled = new BoolConfig("9wt3SF", true);

    /**
     * A long setting in a TimeUnit; lookup and clamping use the unit's raw number, and conversion
     * happens only when read.
     */
    public static class TimedConfig {

        private final String key;

        private final long min;
        private final long max;
        private final long fallback;
        private final TimeUnit unit;

        /**
         * Package-private, so only this class creates instances; resolve tests max before min, so
         * with min above max the max would win.
         */
        TimedConfig(String key, long min, long max, long fallback, TimeUnit unit) {
            this.key = key;
            this.min = min;
            this.max = max;
            this.fallback = fallback;
            this.unit = unit;
        }

        /**
         * Resolves, then converts; sessionTimeout's default of 168 hours gives 604800 seconds.
         */
        public long getSeconds(){
            return unit.toSeconds(resolve());
        }

        /**
         * The default is passed to lookup as its fallback, and whatever comes back is still
         * clamped: a provider value of 2000 for syncInterval (30..1440) returns 1440, and 10
         * returns 30.
         */
        private long resolve(){
            long value = fallback;
            // A null processor or provider leaves value at the default, so settings can be read
            // before the processor exists.
            OdinProcessor processor = OdinProcessor.getInstance();
            if (processor != null) {
                ConfigProvider config = processor.getConfig();
                if(config != null) value = config.lookup(key, fallback);
            }

            if(value > max) return max;
            if(value < min) return min;

            return value;
        }

        /**
         * Same resolution as getSeconds; flushInterval's default of 5 seconds gives 5000.
         */
        public long getMillis(){
            return unit.toMillis(resolve());
        }
    }

    /**
     * An int setting with the same lookup, fallback and clamping as TimedConfig, without a unit.
     */
    public static class IntConfig {

        private final String key;

        private final int min;
        private final int max;
        private final int fallback;

        IntConfig(String key, int min, int max, int fallback) {
            this.key = key;
            this.min = min;
            this.max = max;
            this.fallback = fallback;
        }

        /**
         * For retryPolicy (1..10, default 2) a provider value of 0 is raised to 1 and 50 is cut to
         * 10.
         */
        public int getValue(){
            int value = fallback;
            OdinProcessor processor = OdinProcessor.getInstance();
            if (processor != null) {
                ConfigProvider config = processor.getConfig();
                if(config != null) value = config.lookup(key, fallback);
            }

            if(value > max) return max;
            if(value < min) return min;

            return value;
        }

    }


    /**
     * Pairs a key with a boolean default.
     */
    public static class BoolConfig {

        private final String key;

        private final boolean enabled;

        BoolConfig(String key, boolean enabled) {
            this.key = key;
            this.enabled = enabled;
        }

    }

}
