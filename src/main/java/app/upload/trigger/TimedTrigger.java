/*
 * Periodic upload. It always calls uploadPending first. Then, if the uploader is idle and timed
 * uploads are not restricted, it uploads any stored batch once enough time has passed since the
 * last timed run stored under "l_e_u_t". The required gap is 1 hour while the counter u_e_f_c is
 * 0, and 15 minutes otherwise.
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

public class TimedTrigger extends EventUploader implements EventSelector {
    public TimedTrigger() {
    }

    public void onTrigger(Bundle msg, EventDispatcher dispatcher) {

        // Runs before the busy and restriction checks, so it happens on every timer message.
        dispatcher.uploadPending(null);

        if(dispatcher.getUploader().isBusy())
            return;

        // 检查上报策略
        if(UploadGuard.isTimedUploadRestricted(dispatcher.getSession().getConfig())){
            EventLogger.reportErrorCode(7);
            return;
        }

        long current = System.currentTimeMillis();
        long lastUploadTime = PrefsStore.getLong("l_e_u_t", 0L);
        // The timestamp is written before the upload starts, so even a failed upload waits a full
        // gap before the next timed attempt. A negative gap after a clock change passes at once.
        if(!isIntervalElapsed(lastUploadTime, current))
            return;

        // 更新定时时间
        PrefsStore.setLong("l_e_u_t", current);

        int effectiveCount = PrefsStore.getInt("u_e_f_c", 0);
        uploadEvents(null, this, null, dispatcher, effectiveCount);
    }

    @Override
    public EventBatch select(PendingEvent trigger, EventStore policyManager,
            List<AppEvent> candidates) {
        return policyManager.getBatch(true);
    }

    private boolean isIntervalElapsed(long lastUploadTime, long current){
        int effectiveCount = PrefsStore.getInt("u_e_f_c", 0);
        long depart = current - lastUploadTime;
        // Example: counter 2 and a last run 20 minutes ago give 1,200,000 ms, above 900,000, so it
        // runs. With counter 0 it waits until past 3,600,000.
        if(effectiveCount == 0){
            // 判断时间是否超过1个小时
            if(depart < 0 || depart > 1*60*60*1000)
                return true;

            return false;
        }

        // 判断时间是否超过15分钟
        if(depart < 0 || depart > 15*60*1000)
            return true;

        return false;
    }
}
