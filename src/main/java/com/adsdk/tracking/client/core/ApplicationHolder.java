/*
 * Keeps the process-wide Application and the state about the current Activity in static fields.
 * The first call to init also registers an ActivityLifecycleTracker for activity lifecycle
 * callbacks.
 */
package com.adsdk.tracking.client.core;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;

final class ApplicationHolder {
    static WeakReference activityRef;
    private static Application application;
    private static boolean initialized;
    static boolean foregroundTracked;
    static int activityCount;

    static boolean isCurrentActivity(Activity activity) {
        // This is an identity comparison; it is false when no reference was stored or the Activity
        // was already collected.
        return activityRef != null && activityRef.get() == activity;
    }

    static Application getApplication() {
        return application;
    }

    /**
     * Each call replaces the stored Application, but the flag makes sure only the first call
     * registers the callback, so a repeated init does not register twice.
     */
    static void init(Application app) {
        application = app;
        if (!initialized) {
            initialized = true;
            application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        }
    }
}
