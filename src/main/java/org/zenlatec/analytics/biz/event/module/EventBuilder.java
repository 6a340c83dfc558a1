/*
 * Entry point for module analytics. forModule validates the name and resolves the upload mode. The
 * builder then either sends events directly through the inherited sendEvent, builds a
 * ModuleEventReporter with the same settings, or counts named events through the service.
 */
package org.zenlatec.analytics.biz.event.module;

import app.alex.Alex;
import app.analytics.core.ThreadPools;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import org.zenlatec.analytics.AnalyticsConfig.UploadMode;
import org.zenlatec.analytics.AnalyticsService;
import org.zenlatec.analytics.biz.event.EventReporter;

public class EventBuilder extends EventReporter {
    private EventBuilder(String moduleName, int uploadMode, boolean realtime, boolean cacheEnabled) {
        super(moduleName, uploadMode, realtime, cacheEnabled);
    }

    public static EventBuilder forModule(String moduleName) {
        // Lets the service choose the upload mode, with realtime off and caching on.
        return create(moduleName, null, false, true);
    }

    private static EventBuilder create(String moduleName, UploadMode uploadMode, boolean realtime, boolean cacheEnabled) {
        // Null or empty names throw, so every builder, which only create makes, has a module name.
        if (TextUtils.isEmpty(moduleName)) {
            throw new IllegalArgumentException("module name can not be empty");
        }

        // AUTO is kept when the service is unavailable or getDefaultUploadMode throws. Note that
        // this lookup runs on the caller's thread, unlike the sends.
        int ordinal = UploadMode.AUTO.ordinal();

        if (uploadMode == null) {
            AnalyticsService service = Alex.getService(Alex.getContext());

            if (service != null) {
                try {
                    ordinal = service.getDefaultUploadMode();
                } catch (RemoteException e) {
                }
            }
        } else {
            ordinal = uploadMode.ordinal();
        }

        return new EventBuilder(moduleName, ordinal, realtime, cacheEnabled);
    }

    public ModuleEventReporter build() {
        return new ModuleEventReporter(moduleName, uploadMode, realtime, cacheEnabled);
    }

    /**
     * Send an event with an id.
     * @param eventId The event id
     * @return this
     */
    public EventBuilder sendWithId(int eventId) {
        // Sends at level 0 with no extras. The send itself happens on the thread pool, so
        // returning does not mean the event was delivered.
        sendEvent(eventId, null, 0);
        return this;
    }

    /**
     * Send an event with an id and key-value paris.
     * @param eventId The event id
     * @param extras key-value pairs
     * @return this
     */
    public EventBuilder sendWithBundle(int eventId, Bundle extras) {
        sendEvent(eventId, extras, 0);
        return this;
    }

    /**
     * 通过服务上报计数，服务不可用时记录 count_event_cross
     */
    public void reportCount(final String eventName) {
        // Runs on the thread pool. In the fallback case the eventName is not passed on, and any
        // exception, including RemoteException, is dropped.
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AnalyticsService service = Alex.getService(Alex.getContext());
                    if (service != null) {
                        service.countEvent(eventName);
                    } else {
                        Alex.reportEvent(Alex.getContext(), "count_event_cross");
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
