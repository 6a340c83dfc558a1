package odin.core;

import org.elrotec.init.ConfigProvider;

/**
 * Holds the app's config once Odin is initialized; OdinConfig's tunables read it.
 */
public class OdinProcessor {

    private static volatile OdinProcessor instance;

    private final ConfigProvider config;

    OdinProcessor(ConfigProvider config) {
        this.config = config;
    }

    /** Null until Odin is initialized. */
    public static OdinProcessor getInstance() {
        return instance;
    }

    static void setInstance(OdinProcessor processor) {
        instance = processor;
    }

    public ConfigProvider getConfig() {
        return config;
    }
}
