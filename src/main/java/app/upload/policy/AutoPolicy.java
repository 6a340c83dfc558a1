/*
 * Reports itself disabled and not immediate, queries events of the AUTO mode, always asks for a
 * new batch, and returns a fixed 500 ms retry delay.
 */
package app.upload.policy;

import app.storage.EventStore;
import app.upload.core.UploadPolicy;
import java.util.List;
import org.zenlatec.analytics.AnalyticsConfig.UploadMode;
import org.zenlatec.analytics.biz.core.domain.AppEvent;

public class AutoPolicy implements UploadPolicy {

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isImmediate() {
        return false;
    }

    @Override
    public List<AppEvent> queryEvents(EventStore store, String prefetchEventName) {
        // The mode is passed as its enum ordinal, so reordering UploadMode constants changes which
        // events are queried.
        return store.getUploadEventsFor(prefetchEventName,  UploadMode.AUTO.ordinal(), true);
    }

    @Override
    public int decideUpload(List<AppEvent> events, long elapsedSinceLast, int effectiveCount, EventStore store) {
        return 1;
    }

    @Override
    public long getRetryDelay(int effectiveCount) {
        return 500;
    }
}
