/*
 * Creates a fixed list of daemon modules by class name through reflection and starts each one,
 * remembering those whose start succeeded. Readiness comes either from a config flag or from
 * whether start has run.
 */
package com.gardevio.registry;

import android.content.Context;

import com.gardevio.common.AlexListener;
import com.gardevio.common.ConfigProvider;
import com.gardevio.common.IGardevioDaemon;

import java.util.HashMap;
import java.util.Map;

public class DaemonRegistry {
    private static String[] daemonClassNames = {"com.gardevio.model.AccountGardevioDaemon", "com.gardevio.innerservice.daemon.InnerServiceDaemon", "com.gardevio.module.jobscheduler.daemon.JobSchedulerDaemonFantasy", "com.gardevio.gcm.daemon.GcmDaemonFantasy"};
    /**
     * Holds only daemons whose start returned true. A module whose start failed or threw is tried
     * again on the next start call.
     */
    private static final Map<String, IGardevioDaemon> daemons = new HashMap<>();
    private static volatile AlexListener listener;
    private static volatile ConfigProvider service;

    private static boolean initialized;

    /**
     * Creates each listed module that the app holds and starts it, until it has started once; absent modules are
     * skipped.
     */
    public static synchronized void start(Context context) {
        for (String name : daemonClassNames) {
            if (daemons.containsKey(name)) {
                continue;
            }
            try {
                // Each class needs a public no-argument constructor. A class that is not in the
                // app throws ClassNotFoundException, and the empty catch skips it.
                IGardevioDaemon daemon = (IGardevioDaemon) Class.forName(name).newInstance();
                // Null parameters are passed, so each module falls back to its own defaults.
                if (daemon.startGardevioDaemon(context, listener, null)) {
                    daemons.put(name, daemon);
                }
            } catch (Exception e) {
            }
        }
        // Set even when no module started.
        initialized = true;
    }

    public static AlexListener getListener() {
        return listener;
    }

    public static ConfigProvider getService() {
        return service;
    }

    public static boolean isReady() {
        // When this config flag is true, the registry reports ready even before start has run.
        if (service != null && service.getBoolean("WPjIebI")) {
            return true;
        }
        return initialized;
    }
}
