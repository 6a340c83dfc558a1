package org.zenlatec.analytics.biz.event.module;

import android.os.Bundle;

import org.zenlatec.analytics.biz.event.EventReporter;

/**
 * Sends with a builder's settings; after flushImmediately() its events are uploaded without
 * waiting for a batch.
 */
public class ModuleEventReporter extends EventReporter {
    private boolean flush;

    ModuleEventReporter(String moduleName, int uploadMode, boolean realtime, boolean cacheEnabled) {
        super(moduleName, uploadMode, realtime, cacheEnabled);
    }

    public ModuleEventReporter flushImmediately() {
        flush = true;
        return this;
    }

    public ModuleEventReporter sendWithId(int eventId) {
        return sendWithBundle(eventId, null);
    }

    public ModuleEventReporter sendWithBundle(int eventId, Bundle extras) {
        if (flush) {
            sendEventBatch(eventId, extras, 0);
        } else {
            sendEvent(eventId, extras, 0);
        }
        return this;
    }
}
