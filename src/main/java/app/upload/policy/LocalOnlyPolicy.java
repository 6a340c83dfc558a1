/*
 * Enabled, non-immediate policy that queries unused events, ignoring the event name. decideUpload
 * returns 1 unconditionally, so a consulting trigger always uploads a new batch.
 */
package app.upload.policy;

import app.storage.EventStore;
import app.upload.core.UploadPolicy;
import java.util.List;
import org.zenlatec.analytics.biz.core.domain.AppEvent;

public class LocalOnlyPolicy implements UploadPolicy{

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isImmediate() {
        return false;
    }

    @Override
    public List<AppEvent> queryEvents(EventStore store, String prefetchEventName) {
        return store.queryUnusedEvents(true);
    }

    @Override
    public int decideUpload(List<AppEvent> events, long elapsedSinceLast, int effectiveCount, EventStore store) {
        return 1;
    }

    @Override
    public long getRetryDelay(int effectiveCount) {
        // Same delay steps as the other rules: 500 ms once the counter passes 10, else 5 seconds.
        if(effectiveCount > 10){
            return 500;
        }

        return 5*1000;
    }
}
