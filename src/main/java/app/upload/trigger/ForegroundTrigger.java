/*
 * Uploads any stored batch, chosen through getBatch rather than by event name. It requires three
 * things: the uploader is idle, enough time has passed since the last report, and UploadGuard
 * allows the config. The required gap depends on the counter under u_e_f_c: 2.5 hours while it is
 * 0, and 5 minutes once it is nonzero.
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

public class ForegroundTrigger extends EventUploader implements EventSelector {

    public ForegroundTrigger() {

    }

    public void onTrigger(Bundle msg, EventDispatcher dispatcher) {
        if(dispatcher.getUploader().isBusy())
            return;

        // 可能有事件准备上报
        if(!isWithinWindow(dispatcher)) {
            return;
        }

        // 检查上报策略
        if(UploadGuard.isRestricted(dispatcher.getSession().getConfig())){
            EventLogger.reportErrorCode(7);
            return;
        }

        int effectiveCount = PrefsStore.getInt("u_e_f_c", 0);
        // No trigger and no candidates are passed, and select ignores both.
        uploadEvents(null, this, null, dispatcher, effectiveCount);
    }

    @Override
    public EventBatch select(PendingEvent trigger, EventStore policyManager,
            List<AppEvent> candidates) {
        return policyManager.getBatch(true);
    }

    private boolean isWithinWindow(EventDispatcher dispatcher){
        int effectiveCount = PrefsStore.getPrefs().getInt("u_e_f_c", 0);
        long current = System.currentTimeMillis();
        long depart = current - dispatcher.getLastReportTime();
        // Example: counter 0 and a last report 3 hours ago give depart 10,800,000 ms, above
        // 9,000,000, so the window is open. A negative depart also opens it.
        if(effectiveCount == 0){
            // 判断时间是否超过2.5小时
            if(depart < 0 || depart > 2.5*60*60*1000)
                return true;

            return false;
        }

        // 判断时间是否超过5分钟
        if(depart < 0 || depart > 5*60*1000)
            return true;

        return false;
    }
}
