/*
 * Rule for the EXPLICIT_ONLY mode: enabled but not immediate. decideUpload returns 0 for every
 * input, so BundleTrigger never starts an upload or a session retry from it.
 */
package app.upload.policy;

import app.storage.EventStore;
import app.upload.core.UploadRule;
import java.util.List;
import org.zenlatec.analytics.AnalyticsConfig.UploadMode;
import org.zenlatec.analytics.biz.core.domain.AppEvent;

public class ExplicitOnlyRule implements UploadRule {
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
        return store.getUploadEventsFor(prefetchEventName, UploadMode.EXPLICIT_ONLY.ordinal(), true);
    }

    @Override
    public int decideUpload(List<AppEvent> events, long elapsedSinceLast, int effectiveCount, EventStore store) {
        return 0;
    }

    @Override
    public long getRetryDelay(int effectiveCount) {
        // A counter above 10 gives 500 ms, and anything else gives 5 seconds.
        if(effectiveCount > 10){
            return 500;
        }

        return 5*1000;
    }
}
