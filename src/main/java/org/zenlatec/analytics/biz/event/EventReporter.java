/*
 * Base for analytics reporters, holding a module name, an upload mode ordinal, and realtime and
 * cache flags. sendEvent and sendEventBatch copy the extras, add common parameters and take the
 * timestamp on the caller's thread. Then, on the shared thread pool, they apply the event filter
 * and pass the event to logEvent or logEventBatch. A missing service drops the event silently.
 */
package org.zenlatec.analytics.biz.event;

import app.alex.Alex;
import app.alex.EventLogger;
import app.analytics.core.ThreadPools;
import app.filter.EventFilter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.RemoteException;

import org.zenlatec.analytics.AnalyticsConfig.UploadMode;
import org.zenlatec.analytics.AnalyticsService;

@SuppressLint("LongLogTag")
public class EventReporter {
    protected String moduleName = "default";
    protected int uploadMode = UploadMode.AUTO.ordinal();
    protected boolean realtime = false;
    protected boolean cacheEnabled = true;

    public EventReporter (String moduleName, int uploadMode, boolean realtime, boolean cacheEnabled) {
        this.moduleName = moduleName;
        this.uploadMode = uploadMode;
        this.realtime = realtime;
        this.cacheEnabled = cacheEnabled;
    }

    protected final void sendEvent (final int eventId, final Bundle extras, final int level) {
        // The Bundle is shallow-cloned so that later changes the caller makes to its own Bundle do
        // not reach the queued event. The timestamp is taken here, so it records when the event
        // was sent rather than when the worker ran.
        final Bundle extrasCopy = Alex.withCommonParams(extras != null ? (Bundle) extras.clone() : null);
        final long eventTimeStamp = System.currentTimeMillis();

        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Events the filter rejects are dropped before any service lookup.
                if (!EventFilter.accept(eventId, extrasCopy, moduleName)) {
                    return;
                }

                final Bundle extras = extrasCopy;

                try {
                    AnalyticsService service = Alex.getService(Alex.getContext());

                    if (service != null) {
                        service.logEvent(moduleName, eventId, extras, level, uploadMode, eventTimeStamp, realtime, cacheEnabled);
                    }

                } catch (RemoteException e) {
                    // The single-event path reports 3 and the batch path below reports 4, which
                    // keeps the two failures apart.
                    EventLogger.reportErrorCode(3);
                }
            }
        });
    }

    protected final void sendEventBatch(final int eventId, final Bundle extras, final int level) {
        final Bundle extrasCopy = Alex.withCommonParams(extras != null ? (Bundle) extras.clone() : null);
        final long eventTimeStamp = System.currentTimeMillis();

        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!EventFilter.accept(eventId, extrasCopy, moduleName)) {
                    return;
                }

                final Bundle extras = extrasCopy;

                try {
                    AnalyticsService service = Alex.getService(Alex.getContext());

                    if (service != null) {
                        service.logEventBatch(moduleName, eventId, extras, level, uploadMode, eventTimeStamp, realtime, cacheEnabled);
                    }

                } catch (RemoteException e) {
                    EventLogger.reportErrorCode(4);
                }
            }
        });
    }
}
