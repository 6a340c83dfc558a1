/*
 * Connects the Stark SDK's event reporter to StarkLogger, so its events reach the StarkSDK
 * analytics builder. logEventThenFlush uses the flushImmediately path, and the context argument is
 * ignored.
 */
package com.sylatec;

import android.content.Context;
import android.os.Bundle;

import org.galvalor.stark.bodensee.StarkEventsReporter;

class StarkEventsBridge implements StarkEventsReporter.IEventsReporter {

    final AppApplication application;

    StarkEventsBridge(AppApplication application) {
        this.application = application;
    }

    @Override
    public void logEvent(Context context, int eventId, Bundle params) {
        StarkLogger.logEvent(eventId, params);
    }

    @Override
    public void logEventThenFlush(Context context, int eventId, Bundle params) {
        StarkLogger.logEventAndFlush(eventId, params);
    }
}
