/*
 * Sends events through the dispatcher's uploader. uploadEvents asks a selector for a new batch,
 * saves a non-empty one as a session and uploads it in uploadChunk, and otherwise falls back to
 * uploadFromStore, which retries the latest saved session. Every callback records the report time.
 * Code 0 deletes the sent events, resets the counter under u_e_f_c and starts another round, while
 * any other code stores effectiveCount + 1.
 */
package app.upload.core;

import app.alex.Alex;
import app.analytics.core.EventDispatcher;
import app.storage.EventStore;
import app.upload.transport.Uploader;
import java.util.List;
import org.zenlatec.analytics.Config;
import org.zenlatec.analytics.biz.core.domain.AppEvent;
import org.zenlatec.analytics.biz.core.domain.EventBatch;
import org.zenlatec.analytics.biz.core.domain.EventSession;
import org.zenlatec.analytics.biz.core.domain.PendingEvent;
import org.zenlatec.analytics.util.PrefsStore;
import org.common.android.net.NetworkTypeUtils;

public class EventUploader {

    /**
     * 主动触发上报
     */
    protected void uploadEvents(PendingEvent trigger, EventSelector selector, List<AppEvent> candidates,
            EventDispatcher dispatcher, int effectiveCount){
        // Without a network nothing is selected or stored, so no session is created that would
        // later need a rollback.
        if (!NetworkTypeUtils.isNetworkAvailable(Alex.getContext())) {
            return;
        }

        // candidates may be null, as the timed and foreground triggers and the success chain below
        // pass none.
        EventBatch batch = selector.select(trigger, dispatcher.getPolicyManager(), candidates);
        if(batch.size() > 0){
            uploadChunk(trigger, selector, batch, dispatcher, effectiveCount);
            return;
        }

        // An empty batch means there is nothing new to package, so the latest saved session, if
        // any, is retried instead.
        uploadFromStore(dispatcher, effectiveCount);
    }

    private void uploadChunk(final PendingEvent trigger,
                             final EventSelector selector,
                             final EventBatch batch,
                             final EventDispatcher dispatcher,
                             final int effectiveCount){
        final EventStore policyManager = dispatcher.getPolicyManager();
        final Uploader uploader = dispatcher.getUploader();

        // 创建会话
        // 上报事件
        final long sessionId = policyManager.insertBatch(batch);
        // -1 is taken as failure to create the session, and the method returns without uploading.
        if(sessionId == -1)
            return;

        // Type 1 sends the batch's primary list, and any other type sends the secondary list.
        List<AppEvent> selected = batch.getType() == 1 ? batch.getPrimaryEvents() : batch.getSecondaryEvents();

        EventSession item = policyManager.getSession(sessionId);
        final List<AppEvent> events = selected;
        final EventSession sessionItem = item;

        // The result arrives later through the callback, while incrementRetry below runs as soon
        // as the upload is started, so every attempt adds to the session's retry count.
        uploader.upload(events, dispatcher.getSession().getConfig(), sessionItem, new Uploader.UploadCallback() {
            @Override
            public void onResult(int code) {
                // Every code updates the last report time that the triggers measure elapsed time
                // from.
                dispatcher.setLastReportTime(System.currentTimeMillis());

                if(code == 0){
                    PrefsStore.setInt("u_e_f_c", 0);
                    // 上报成功
                    // 清空会话
                    policyManager.deleteSessionEvents(sessionId, events);
                    // 解锁
                    uploader.setUploading(false);

                    // 还有可能有其他事件没有上报
                    if(batch.size() < Config.MAX_EVENT_COUNT_FOR_UPLOAD.getValue()){
                        // A batch below the upload maximum is taken to mean new events are used
                        // up, so only saved sessions are retried. A full batch loops back through
                        // uploadEvents with no candidates.
                        uploadFromStore(dispatcher, effectiveCount);
                        return;
                    }

                    // 继续
                    uploadEvents(trigger, selector, null, dispatcher, effectiveCount);
                    return;
                }

                // 处理异常
                if(code == -2 || code == -3){
                    // 会话回滚
                    policyManager.rollbackSession(sessionItem);
                    // 解锁，可以继续处理其他上报
                    uploader.setUploading(false);
                    // -2 and -3 roll back and release the uploader. For example, a call started
                    // with counter 2 stores 3.
                    PrefsStore.setInt("u_e_f_c", effectiveCount + 1);
                    return;
                }

                // -11 rolls back but leaves the uploader flagged as uploading, so the triggers'
                // isBusy checks keep returning early.
                if(code == -11){
                    // 会话回滚，不解锁
                    policyManager.rollbackSession(sessionItem);
                    PrefsStore.setInt("u_e_f_c", effectiveCount + 1);
                    return;
                }

                //解锁，其它错误，可以继续上报
                uploader.setUploading(false);
                // Other codes release the uploader without a rollback, so the session stays saved
                // for uploadFromStore.
                PrefsStore.setInt("u_e_f_c", effectiveCount + 1);
            }
        });

        // 更新事件提交次数
        policyManager.incrementRetry(sessionId);
    }

    /**
     * Retries the newest saved session, rebuilding its events from the stored ids. Unlike
     * uploadChunk, it never rolls a session back on failure.
     */
    protected void uploadFromStore(final EventDispatcher dispatcher,
                                   final int effectiveCount){
        final EventStore policyManager = dispatcher.getPolicyManager();
        final Uploader uploader = dispatcher.getUploader();

        // 获取最新会话，判断是否需要进行上报
        EventSession item = policyManager.getLatestSession();
        if(item == null)
            return;

        final long sessionId = item.getId();
        final List<AppEvent> events = policyManager.getEventsByIds(item.getEventIds());
        if(events == null || events.size() <= 0){
            // A session whose ids yield no events is deleted rather than uploaded empty.
            policyManager.deleteSession(sessionId);
            return;
        }

        uploader.upload(events, dispatcher.getSession().getConfig(), item, new Uploader.UploadCallback() {
            @Override
            public void onResult(int code) {
                dispatcher.setLastReportTime(System.currentTimeMillis());

                // On success the counter is reset and read back as 0, and the recursive call
                // drains the next saved session until getLatestSession returns null.
                if(code == 0){
                    // 上报成功
                    PrefsStore.setInt("u_e_f_c", 0);
                    // 清空会话
                    policyManager.deleteSessionEvents(sessionId, events);
                    // 解锁
                    uploader.setUploading(false);
                    // 继续上报
                    uploadFromStore(dispatcher, PrefsStore.getInt("u_e_f_c", 0));
                    return;
                }

                if(code == -2 || code == -3){
                    // 解锁
                    PrefsStore.setInt("u_e_f_c", effectiveCount + 1);
                    uploader.setUploading(false);
                    return;
                }

                if(code == -11){
                    // 不解锁
                    PrefsStore.setInt("u_e_f_c", effectiveCount + 1);
                    return;
                }

                //解锁，其它错误，可以继续上报
                PrefsStore.setInt("u_e_f_c", effectiveCount + 1);
                uploader.setUploading(false);
            }
        });

        // 更新事件提交次数
        policyManager.incrementRetry(sessionId);
    }
}
