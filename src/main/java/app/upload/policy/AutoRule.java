/*
 * Automatic rule that is enabled and immediate. decideUpload returns 1 as soon as any of its
 * new-batch checks passes. If none passes, it returns 2 when a saved session exists, otherwise 0.
 */
package app.upload.policy;

import app.storage.EventStore;
import app.upload.core.UploadRule;
import java.util.List;
import org.zenlatec.analytics.Config;
import org.zenlatec.analytics.AnalyticsConfig.UploadMode;
import org.zenlatec.analytics.biz.core.domain.AppEvent;
import org.zenlatec.analytics.biz.core.domain.EventSession;

public class AutoRule implements UploadRule {

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isImmediate() {
        return true;
    }

    @Override
    public List<AppEvent> queryEvents(EventStore store, String prefetchEventName) {
        return store.getUploadEventsFor(prefetchEventName, UploadMode.AUTO.ordinal(), true);
    }

    @Override
    public int decideUpload(List<AppEvent> events, long elapsedSinceLast, int effectiveCount, EventStore store) {
        if(hasAutoStrategy(events))
            return 1;

        // 判断是否条数超限
        if(events.size() > Config.MAX_RECORD_COUNT_FOR_UPLOADING_AT_NORMAL_USE.getValue())
            return 1;

        // 判断事件间隔时间是否超过阈值
        if(effectiveCount == 0){
            // A zero counter applies the success interval limit, and a nonzero counter applies the
            // failure limit. A negative elapsed time also returns 1.
            if(elapsedSinceLast > Config.MAX_INTERVAL_MILLISECOND_FOR_UPLOADING_SUCCESS_AT_NORMAL_USE.getValue() || elapsedSinceLast < 0)
                return 1;
        } else {
            if(elapsedSinceLast > Config.MAX_INTERVAL_MILLISECOND_FOR_UPLOADING_FAILURE_AT_NORMAL_USE.getValue() || elapsedSinceLast < 0)
                return 1;
        }

        // A leftover session is retried only when no new batch is due.
        EventSession pendingSession = store.getLatestSession();
        if(pendingSession != null)
            return 2;

        return 0;
    }

    @Override
    public long getRetryDelay(int effectiveCount) {
        // A counter of 11 gives 500 ms, while 10 or less gives 5000 ms.
        if(effectiveCount > 10){
            return 500;
        }

        return 5*1000;
    }

    private boolean hasAutoStrategy(List<AppEvent> events){
        for(AppEvent iter : events){
            // Strategy ids are compared as strings, so only the exact text "4" matches.
            if(String.valueOf(4).equals(iter.getStrategyId()))
                return true;
        }
        return false;
    }
}
