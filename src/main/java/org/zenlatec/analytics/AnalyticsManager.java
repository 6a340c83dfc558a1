package org.zenlatec.analytics;

import android.app.Application;
import android.os.Bundle;

import app.alex.Alex;

import org.zenlatec.analytics.biz.event.module.EventBuilder;

/**
 * The app's entry to analytics; it hands on to app.alex.Alex.
 */
public class AnalyticsManager {

    /**
     * Adds the app's common parameters to every event.
     */
    public abstract static class ParamsProvider {
        public abstract void fillParams(Bundle out);
    }

    /** Call from Application.attachBaseContext. */
    public static void init(Application application) {
        Alex.init(application);
    }

    public static void setParamsProvider(ParamsProvider provider) {
        Alex.setParamsProvider(provider);
    }

    /** Starts the core with the app's config class. */
    public static void setConfig(Application application, Class<? extends AppInfo> configClass) {
        Alex.start(application, configClass);
    }

    /** Allows uploads once the user has agreed. */
    public static void enable() {
        Alex.setTrackingEnabled(true);
    }

    public static EventBuilder createEventBuilder(String module) {
        return EventBuilder.forModule(module);
    }
}
