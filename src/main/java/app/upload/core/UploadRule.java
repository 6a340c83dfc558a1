/*
 * Contract for an upload mode: enablement, immediacy, which stored events to query, a decideUpload
 * code (0 none, 1 new batch, 2 saved session) and a retry delay.
 */
package app.upload.core;

import app.storage.EventStore;
import java.util.List;
import org.zenlatec.analytics.biz.core.domain.AppEvent;

/**
 * 规则接口抽象方法
 */

public interface UploadRule {
    boolean isEnabled();

    boolean isImmediate();

    List<AppEvent> queryEvents(EventStore store, String prefetchEventName);

    int decideUpload(List<AppEvent> events, long elapsedSinceLast, int effectiveCount, EventStore store);

    long getRetryDelay(int effectiveCount);
}
