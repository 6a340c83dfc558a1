// Stand-in for the measurement SDK's core (outside code): starts the SDK and holds its context and switches.
package com.adsdk.tracking.client.core;

import android.app.Application;
import android.content.Context;

import java.lang.ref.WeakReference;

final class MoatCore extends ComponentRegistry {
    boolean loggingEnabled;
    boolean packageAllowed;
    WeakReference<Context> contextRef = new WeakReference<>(null);
    String partnerCode;
    private boolean started;

    /**
     * Keeps the context, follows the activities, reads the advertising id and checks the remote on/off status.
     * Only the first call starts the SDK.
     */
    @Override
    public void initialize(TrackerUtil options, Application application) {
        try {
            if (started) {
                return;
            }
            loggingEnabled = options.debugLogging;
            contextRef = new WeakReference<>(application.getApplicationContext());
            ApplicationHolder.init(application);
            VideoTrackerCreator.runAsync(application);
            SessionTracker.getInstance().refreshIfExpired();
            started = true;
            TrackerUtil.logMessage("[SUCCESS] ", "SDK initialized");
        } catch (Exception e) {
            ErrorReporter.logError(e);
        }
    }

    @Override
    public void configure(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    boolean isStarted() {
        return started;
    }
}
