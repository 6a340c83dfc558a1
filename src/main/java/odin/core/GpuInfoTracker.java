package odin.core;

import android.app.Application;

/**
 * Odin's install step: it keeps the application it tracks.
 */
public class GpuInfoTracker {

    private static volatile Application application;

    public static void startTracking(Application app) {
        application = app;
    }
}
