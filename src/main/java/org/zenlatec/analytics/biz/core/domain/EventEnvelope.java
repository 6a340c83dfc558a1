package org.zenlatec.analytics.biz.core.domain;

import app.upload.core.UploadRule;

/**
 * The pending event as the dispatcher wraps it.
 */
public class EventEnvelope extends PendingEvent {

    private EventEnvelope(AppEvent event, String moduleName, UploadRule rule) {
        super(event, moduleName, rule);
    }

    public static EventEnvelope wrap(AppEvent event, String moduleName, UploadRule rule) {
        return new EventEnvelope(event, moduleName, rule);
    }
}
