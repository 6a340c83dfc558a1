/*
 * Handles a message whose bundle carries a PendingEvent under "b_k_e_d" and lets that event's rule
 * decide between a new batch, a saved-session retry, or nothing. It exits early when the uploader
 * is busy. It also exits when UploadGuard restricts the session config, reporting error code 7 in
 * that case. As selector, it takes the stored batch for the trigger's event name.
 */
package app.upload.trigger;

import android.os.Bundle;
import app.alex.EventLogger;
import app.analytics.core.EventDispatcher;
import app.storage.EventStore;
import app.upload.core.EventSelector;
import app.upload.core.EventUploader;
import app.upload.guard.UploadGuard;
import java.util.List;
import org.zenlatec.analytics.biz.core.domain.AppEvent;
import org.zenlatec.analytics.biz.core.domain.EventBatch;
import org.zenlatec.analytics.biz.core.domain.PendingEvent;
import org.zenlatec.analytics.util.PrefsStore;

public class BundleTrigger extends EventUploader implements EventSelector {

    public void onTrigger(Bundle msg, EventDispatcher dispatcher) {
        PendingEvent obj = msg.getParcelable("b_k_e_d");

        if (dispatcher.getUploader().isBusy()) {
            return;
        }

        // 检查上报策略
        if (UploadGuard.isRestricted(dispatcher.getSession().getConfig())) {
            EventLogger.reportErrorCode(7);
            return;
        }

        if (obj != null) {
            // The elapsed time goes negative if the clock moved back, and AutoRule treats that as
            // due.
            long depart = System.currentTimeMillis() - dispatcher.getLastReportTime();

            List<AppEvent> candidates = obj.queryEvents(dispatcher.getPolicyManager(),
                    obj.getEventName());

            int effectiveCount = PrefsStore.getPrefs()
                    .getInt("u_e_f_c", 0);
            // The counter read here is passed unchanged into the upload, so a failure stores it
            // plus one.
            int decision = obj.decideUpload(candidates, depart, effectiveCount,
                    dispatcher.getPolicyManager());

            // Any other code, such as 0, does nothing.
            if (decision == 1)
                uploadEvents(obj, this, candidates, dispatcher, effectiveCount);
            else if (decision == 2)
                uploadFromStore(dispatcher, effectiveCount);
        }
    }

    @Override
    public EventBatch select(PendingEvent trigger, EventStore policyManager,
            List<AppEvent> candidates) {
        return policyManager.getEventBatch(trigger.getEventName(), true);
    }
}
