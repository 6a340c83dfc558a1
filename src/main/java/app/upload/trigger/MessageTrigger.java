/*
 * Handles a message carrying a PendingEvent. It first flushes any queued message 2 through
 * uploadPending. Then, if the uploader is idle and UploadGuard allows the config, it uploads the
 * stored batch for that event's name without consulting the event's decideUpload.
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

public class MessageTrigger extends EventUploader implements EventSelector {
    public MessageTrigger() {
    }

    public void onTrigger(Bundle msg, EventDispatcher dispatcher) {
        // 移除待处理的消息 2 并直接处理
        if(dispatcher.getHandler().hasMessages(2)) {
            dispatcher.getHandler().removeMessages(2);
            dispatcher.uploadPending(null);
        }

        if (dispatcher.getUploader().isBusy()) {
            return;
        }

        // 检查上报策略
        if (UploadGuard.isRestricted(dispatcher.getSession().getConfig())) {
            EventLogger.reportErrorCode(7);
            return;
        }

        // 获取有上报效果的事件
        PendingEvent obj = msg.getParcelable("b_k_e_d");

        if (obj != null) {
            // No candidates are passed, since select reads the batch from the store by event name.
            uploadEvents(obj, this, null, dispatcher,
                    PrefsStore.getInt("u_e_f_c", 0));
        }
    }

    @Override
    public EventBatch select(PendingEvent trigger, EventStore policyManager,
            List<AppEvent> candidates) {
        return policyManager.getEventBatch(trigger.getEventName(), true);
    }
}
