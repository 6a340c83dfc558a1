/*
 * Lets each trigger choose the batch of stored events to upload; when the returned batch is empty,
 * EventUploader retries a saved session instead.
 */
package app.upload.core;

import app.storage.EventStore;
import java.util.List;
import org.zenlatec.analytics.biz.core.domain.AppEvent;
import org.zenlatec.analytics.biz.core.domain.EventBatch;
import org.zenlatec.analytics.biz.core.domain.PendingEvent;

public interface EventSelector {
    EventBatch select(PendingEvent trigger, EventStore policyManager, List<AppEvent> candidates);
}
