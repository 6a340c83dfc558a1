package org.hera.crash;

import android.app.Application;

/**
 * What the app tells the crash reporter: who it is, where reports go and who logs its events.
 */
public abstract class CrashConfig {
    private final Application application;
    private final String appName;
    private final String versionName;
    private EventLogger eventLogger;

    protected CrashConfig(Application application, String appName, String versionName, int versionCode) {
        this.application = application;
        this.appName = appName;
        this.versionName = versionName;
    }

    /** Host that receives the reports. */
    public abstract String getHost();

    public abstract String getDeviceId();

    public abstract String getInstallId();

    protected abstract EventLogger createEventLogger();

    public Application getApplication() {
        return application;
    }

    public String getAppName() {
        return appName;
    }

    public String getVersionName() {
        return versionName;
    }

    public synchronized EventLogger getEventLogger() {
        if (eventLogger == null) {
            eventLogger = createEventLogger();
        }
        return eventLogger;
    }
}
