// Stand-in for the measurement SDK's entry point (outside code): the one SDK instance, started with options.
package com.adsdk.tracking.client.core;

import android.app.Application;

public abstract class ComponentRegistry {
    private static MoatCore instance;

    /** Always the single MoatCore. */
    public static synchronized ComponentRegistry getInstance() {
        if (instance == null) {
            instance = new MoatCore();
        }
        return instance;
    }

    public abstract void initialize(TrackerUtil options, Application application);

    public abstract void configure(String partnerCode);
}
