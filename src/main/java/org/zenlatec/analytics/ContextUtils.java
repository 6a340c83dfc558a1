package org.zenlatec.analytics;

/**
 * The service side of Config, by ordinal.
 */
public class ContextUtils {

    public static void setIntValue(int id, int value) {
        Config.values()[id].set(value);
    }

    public static long getLongValue(int id) {
        return Config.values()[id].getValue();
    }

    public static boolean getBooleanValue(int id) {
        return Config.values()[id].isEnabled();
    }
}
