/*
 * Forwards each crash library event to analytics through an event builder named by the stack tag,
 * passing the id and bundle unchanged.
 */
package com.sylatec;

import android.os.Bundle;

class CrashEventBridge implements org.hera.crash.EventLogger {
    final CrashConfig crashConfig;

    CrashEventBridge(CrashConfig crashConfig) {
        this.crashConfig = crashConfig;
    }

    @Override
    public void logEvent(int eventId, String stackTag, Bundle params) {
        org.zenlatec.analytics.AnalyticsManager.createEventBuilder(stackTag)
                .sendWithBundle(eventId, params);
    }
}
