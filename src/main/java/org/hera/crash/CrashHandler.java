package org.hera.crash;

import android.app.Application;

/**
 * The app's entry to crash reporting; it hands on to {@link app.crash.CrashHandler}.
 */
public class CrashHandler {

    public static boolean isCrashProcess() {
        return app.crash.CrashHandler.isCrashProcess();
    }

    public static void init(Application application, CrashConfig config) {
        app.crash.CrashHandler.init(application, config);
    }
}
