/*
 * Forwards each Neptune event to analytics through an event builder named by its stack tag,
 * passing the id and bundle unchanged.
 */
package com.sylatec;

import android.os.Bundle;

class NeptuneEventBridge implements org.welmero.event.EventListener {
    final NeptuneConfig host;

    NeptuneEventBridge(NeptuneConfig host) {
        this.host = host;
    }

    @Override
    public void onEvent(int eventId, String stackTag, Bundle params) {
        org.zenlatec.analytics.AnalyticsManager.createEventBuilder(stackTag)
                .sendWithBundle(eventId, params);
    }
}
