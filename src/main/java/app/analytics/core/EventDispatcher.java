/*
 * Queues analytics events and usage statistics onto one background thread, where a single Handler
 * runs each message according to its `what` code. The send and schedule methods pack their
 * arguments into a Bundle under short string keys and post a Message. Many of them first remove
 * pending messages of the same code, so only the latest call within the delay runs. Events enter
 * through code 1 and are buffered in pendingEvents. Codes 2 and 3 write that buffer to the
 * EventStore and pass it to an upload trigger. Until initSession supplies an initialized
 * AnalyticsManager, code 1 is the only message handled and all others are dropped.
 */
package app.analytics.core;

import app.alex.Alex;
import app.alex.EventLogger;
import app.storage.EventStore;
import app.upload.core.UploadRule;
import app.upload.policy.AutoPolicy;
import app.upload.policy.AutoRule;
import app.upload.policy.ExplicitOnlyRule;
import app.upload.policy.ImmediatePolicy;
import app.upload.policy.LocalOnlyPolicy;
import app.upload.trigger.BundleTrigger;
import app.upload.trigger.ForegroundTrigger;
import app.upload.trigger.MessageTrigger;
import app.upload.trigger.TimedTrigger;

import app.device.DeviceInfoProvider;
import app.device.impl.DeviceInfoCollector;
import app.report.DeviceReportTask;
import app.prefs.Prefs;
import app.upload.transport.Uploader;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.zenlatec.analytics.Config;
import org.zenlatec.analytics.AnalyticsConfig.UploadMode;
import org.zenlatec.analytics.util.PrefsStore;
import org.zenlatec.analytics.util.SamplingStrategy;
import org.zenlatec.analytics.util.StatsStore;
import org.zenlatec.analytics.util.TimeUtils;
import org.zenlatec.analytics.biz.core.domain.AppEvent;
import org.zenlatec.analytics.biz.core.domain.DeviceSnapshot;
import org.zenlatec.analytics.biz.core.domain.EventEnvelope;

public class EventDispatcher {
    private Handler handler;
    /**
     * In-memory buffer of events accepted by code 1 and not yet written to the EventStore;
     * handleEventMessage trims it from the front, and uploadPending clears it only after
     * insertEvents reports success.
     */
    private List<AppEvent> pendingEvents = Collections.synchronizedList(new ArrayList());
    private EventStore policyManager;
    private AnalyticsManager session;
    private Uploader uploader;
    /**
     * Static, so every instance shares one value; inside this class it is only read and written
     * through the two accessors near the end.
     */
    private static volatile long lastReportTime = 0;

    /**
     * The worker thread must be started before its Looper is taken. The handler must exist before
     * any send method is called, because they all use it. The session stays null until
     * initSession.
     */
    private EventDispatcher() {
        HandlerThread workerThread = new HandlerThread("a_h");
        workerThread.start();
        initHandler(workerThread.getLooper());
        initComponents();
    }

    public Handler getHandler() {
        return this.handler;
    }

    private void initComponents() {
        this.policyManager = EventStore.create();
        this.uploader = Uploader.create();
    }

    static EventDispatcher create() {
        return new EventDispatcher();
    }

    private void initHandler(Looper looper) {
        this.handler = new Handler(looper) {
            public void handleMessage(Message msg) {
                // Only event enqueueing is handled before the session is ready
                if (msg.what == 1 || (EventDispatcher.this.session != null && EventDispatcher.this.session.isInitialized())) {
                    // Messages other than code 1 that arrive before the session is initialized
                    // fall through the check above and are discarded, not re-queued.
                    switch (msg.what) {
                        case 1:
                            EventDispatcher.this.handleEventMessage(msg);
                            return;
                        case 2:
                            EventDispatcher.this.uploadPending(msg.getData());
                            return;
                        case 3:
                            EventDispatcher.this.uploadPending(msg.getData());
                            return;
                        case 4:
                            EventDispatcher.this.uploadDirect(msg.getData());
                            return;
                        case 5:
                            new MessageTrigger().onTrigger(msg.getData(), EventDispatcher.this);
                            return;
                        case 6:
                            new DeviceReportTask().execute(msg.getData(), EventDispatcher.this);
                            return;
                        case 7:
                            // Code 7 deletes overdue stored events, then persists the session
                            // config; if there is no session yet, only the deletion happens.
                            EventDispatcher.this.policyManager.deleteOverdueEvents();
                            AnalyticsManager session = EventDispatcher.this.session;
                            if (session != null) {
                                Prefs.saveConfig(Alex.getContext(), session.getConfig());
                                return;
                            }
                            return;
                        case 8:
                            new TimedTrigger().onTrigger(null, EventDispatcher.this);
                            return;
                        case 9:
                            new ForegroundTrigger().onTrigger(null, EventDispatcher.this);
                            return;
                        case 10:
                            EventDispatcher.this.deleteEventByName(msg.getData());
                            return;
                        case 11:
                            EventDispatcher.this.reportEventCounts();
                            return;
                        case 12:
                            EventDispatcher.this.handlePageUpdate(msg.getData());
                            return;
                        case 13:
                            EventDispatcher.this.handleImmediateEvent(msg.getData());
                            return;
                        case 14:
                            EventDispatcher.this.reportHeartbeat();
                            return;
                        case 15:
                            EventDispatcher.this.handlePageDuration(msg.getData());
                            return;
                        case 16:
                            EventDispatcher.this.handleDayStart(msg.getData());
                            return;
                        default:
                            return;
                    }
                }
            }
        };
    }

    /**
     * createStrategy stamps a strategy id onto the event as a side effect before the wrap, so the
     * id travels inside the envelope; defer is passed through as the manual-flush flag.
     */
    final void sendEvent(AppEvent event, boolean defer) {
        Message msg = this.handler.obtainMessage();
        EventEnvelope wrapper = EventEnvelope.wrap(event, event.getModuleName(), createStrategy(event, defer));
        Bundle bd = new Bundle();
        bd.putParcelable("b_k_e_d", wrapper);
        msg.what = 1;
        msg.setData(bd);
        this.handler.sendMessage(msg);
    }

    /**
     * Always chooses a strategy as a manual flush, so an AUTO event gets id 4. Code 13 skips
     * pendingEvents and the EventStore and goes straight to handleImmediateEvent.
     */
    final void sendEventImmediately(AppEvent event) {
        Message msg = this.handler.obtainMessage();
        EventEnvelope wrapper = EventEnvelope.wrap(event, event.getModuleName(), createStrategy(event, true));
        Bundle bd = new Bundle();
        bd.putParcelable("b_k_e_d", wrapper);
        msg.what = 13;
        msg.setData(bd);
        this.handler.sendMessage(msg);
    }

    /**
     * Removing code 2 collapses a burst of immediate events into one upload. Pending code 3
     * messages are not removed, so each non-immediate event queues its own. The delay comes from
     * the envelope's rule given the current buffer size. A bundle without an envelope schedules
     * nothing.
     */
    private void scheduleSend(Bundle bundle, int what) {
        Message msg = this.handler.obtainMessage();
        msg.what = what;
        EventEnvelope wrapper = (EventEnvelope) bundle.getParcelable("b_k_e_d");
        if (wrapper != null) {
            this.handler.removeMessages(2);
            msg.setData(bundle);
            this.handler.sendMessageDelayed(msg, wrapper.getDelay(this.pendingEvents.size()));
        }
    }

    /**
     * Sends code 3 with no data. In uploadPending the envelope lookup then finds nothing, so the
     * buffer is stored but no trigger runs.
     */
    final void flushEvents() {
        Message msg = this.handler.obtainMessage();
        msg.what = 3;
        this.handler.sendMessage(msg);
    }

    /**
     * Debounced: any pending foreground-trigger message is replaced, and the new one waits the
     * sample delay from TimeUtils.
     */
    final void scheduleStatistics() {
        this.handler.removeMessages(9);
        this.handler.sendMessageDelayed(this.handler.obtainMessage(9), TimeUtils.getSampleDelayMillis());
    }

    /**
     * Only code 4 is deduplicated here. Like scheduleSend, it posts nothing when the bundle
     * carries no envelope.
     */
    private void scheduleRetry(Bundle bundle, int what) {
        if (what == 4) {
            this.handler.removeMessages(4);
        }
        Message msg = this.handler.obtainMessage();
        msg.what = what;
        if (((EventEnvelope) bundle.getParcelable("b_k_e_d")) != null) {
            msg.setData(bundle);
            this.handler.sendMessageDelayed(msg, TimeUtils.getSampleDelayMillis());
        }
    }

    /**
     * The envelope holds no event, and because manualFlush is false the rule is ExplicitOnlyRule.
     * Repeated calls within 500 ms leave only the last trackerName pending.
     */
    final void scheduleModuleReport(String trackerName) {
        this.handler.removeMessages(5);
        Message msg = this.handler.obtainMessage();
        EventEnvelope wrapper = EventEnvelope.wrap(null, trackerName, createStrategy((AppEvent) null, false));
        Bundle bn = new Bundle();
        bn.putParcelable("b_k_e_d", wrapper);
        msg.what = 5;
        msg.setData(bn);
        this.handler.sendMessageDelayed(msg, 500);
    }

    final void deleteEvent(String eventName) {
        Message msg = this.handler.obtainMessage();
        Bundle bd = new Bundle();
        bd.putString("b_k_e_n", eventName);
        msg.what = 10;
        msg.setData(bd);
        this.handler.sendMessage(msg);
    }

    final void recordPageUpdate(String pageName, long period) {
        Message msg = this.handler.obtainMessage();
        Bundle bd = new Bundle();
        bd.putString("b_k_p_n", pageName);
        bd.putLong("b_k_p_u_t", period);
        msg.what = 12;
        msg.setData(bd);
        this.handler.sendMessage(msg);
    }

    final void recordPageDuration(String pageName, long startTime, long endTime) {
        Message msg = this.handler.obtainMessage();
        msg.what = 15;
        Bundle bd = new Bundle();
        bd.putString("b_k_p_n", pageName);
        bd.putLong("b_k_s_t_p", startTime);
        bd.putLong("b_k_e_t_p", endTime);
        msg.setData(bd);
        this.handler.sendMessage(msg);
    }

    final void recordDayStart(long time) {
        Message msg = this.handler.obtainMessage();
        msg.what = 16;
        Bundle bd = new Bundle();
        bd.putLong("b_k_s_o_d_t", time);
        msg.setData(bd);
        this.handler.sendMessage(msg);
    }

    /**
     * The snapshot is built now on the calling thread but processed later. The delay is 6000 ms,
     * or 6000 ms plus the sample delay when dataType is 1. A newer call replaces a pending one.
     */
    final void reportDeviceInfo(int dataType) {
        if (!Config.ENABLE_ALEX.isEnabled()) {
            return;
        }

        handler.removeMessages(6);
        DeviceSnapshot info = DeviceSnapshot.create(createDeviceInfoProvider());
        Bundle data = new Bundle();
        data.putParcelable("b_k_s_d", info);
        data.putInt("b_k_s_f_s", dataType);
        Message msg = handler.obtainMessage();
        msg.what = 6;
        msg.setData(data);
        long delay = 6000;
        if (dataType == 1) {
            delay += TimeUtils.getSampleDelayMillis();
        }
        this.handler.sendMessageDelayed(msg, delay);
    }

    /**
     * Schedules the counter report only when StatsStore currently holds counters, replacing any
     * pending report with one 3 s away.
     */
    final void scheduleSendIfPending() {
        if (StatsStore.buildCounterBundle().size() > 0) {
            handler.removeMessages(11);
            Message m = handler.obtainMessage();
            m.what = 11;
            handler.sendMessageDelayed(m, 3000);
        }
    }

    /**
     * Each call pushes the overdue-event cleanup and config save back to 10 s from now.
     */
    void scheduleFlush() {
        handler.removeMessages(7);
        handler.sendEmptyMessageDelayed(7, 10000);
    }

    /**
     * Nothing is removed first, so every call queues another timed-trigger message.
     */
    void scheduleSync() {
        handler.sendMessageDelayed(handler.obtainMessage(8), 3000);
    }

    /**
     * Does nothing before the session is initialized; otherwise it keeps a single heartbeat
     * pending 3 s ahead.
     */
    public void scheduleHeartbeat() {
        if (session != null && session.isInitialized()) {
            handler.removeMessages(14);
            handler.sendMessageDelayed(handler.obtainMessage(14), 3000L);
        }
    }

    /**
     * Runs for code 1 even before initialization, so early events are buffered rather than lost.
     */
    private void handleEventMessage(Message msg) {
        Bundle bundle = msg.getData();
        EventEnvelope ee = (EventEnvelope) bundle.getParcelable("b_k_e_d");
        if (ee != null) {
            // Trims only when the size exceeds 1000. At 1001 entries one oldest event is removed
            // and the new one added, so the buffer settles at 1001 events.
            if (pendingEvents.size() > 1000) {
                pendingEvents.remove(0);
            }
            AppEvent ev = ee.getEvent();
            pendingEvents.add(ev);
            // Per-module flags are brought in line with the latest event before any upload reads
            // them.
            syncEnabledFlag(ev.getModuleName(), ev.isEncrypt());
            syncSecondaryFlag(ev.getModuleName(), ev.isSecondaryProperties());
        }
        // Before initialization nothing is scheduled. Buffered events then leave with the next
        // upload scheduled after initialization. Immediate envelopes use the deduplicated code 2;
        // others use code 3.
        if (session != null && session.isInitialized() && ee != null) {
            if (ee.isImmediate())
                scheduleSend(bundle, 2);
            else
                scheduleSend(bundle, 3);
        }
    }

    /**
     * The handler calls this only after checking the session, and it relies on a non-null session.
     * Events are decorated in place in the shared buffer. If insertEvents fails, the buffer is
     * kept for the next attempt.
     */
    public final void uploadPending(Bundle data) {
        List<AppEvent> toUpload = pendingEvents;
        session.decorateEvents(toUpload);
        if (policyManager.insertEvents(toUpload)) {
            pendingEvents.clear();
            if (data != null) {
                EventEnvelope ee = (EventEnvelope) data.getParcelable("b_k_e_d");
                if (ee != null && ee.getEvent() != null) {
                    // Deferred envelopes are handed on later through code 4, which runs the
                    // BundleTrigger after the sample delay; others trigger at once.
                    if (ee.isDeferred())
                        scheduleRetry(data, 4);
                    else
                        new BundleTrigger().onTrigger(data, this);
                }
            }
        }
    }

    private void uploadDirect(Bundle data) {
        if (data != null) {
            new BundleTrigger().onTrigger(data, this);
        }
    }

    /**
     * Increments the StatsStore counter for the event name sent by deleteEvent.
     */
    private void deleteEventByName(Bundle data) {
        StatsStore.incrementCounter(data.getString("b_k_e_n"));
    }

    /**
     * The gap is measured from the StatsStore start time. For example, a start time one hour ago
     * gives 3,600,000 ms, below 7,200,000, so nothing is sent.
     */
    private void reportEventCounts() {
        long nowTime = System.currentTimeMillis();
        long delt = nowTime - StatsStore.getStartTime();
        // Report at most every two hours, or when the clock went backwards
        if (delt >= 7200000
                || delt < 0) {
            // Each stored name maps to a key "count_" plus the name, and only positive counts are
            // sent, each in its own bundle. Counts and start time are not reset here.
            Set<String> keys = PrefsStore.getStringSet2("_e_n_s", Collections.synchronizedSet(new HashSet()));
            for (String key : keys) {
                int count = PrefsStore.getInt3(new StringBuilder().append("count_").append(key).toString(), 0);
                if (count > 0) {
                    Bundle bd = new Bundle();
                    bd.putString("event_name_s", key);
                    bd.putInt("event_count_l", count);
                    try {
                        // The 50 ms pause between sends blocks the worker thread and delays every
                        // other queued message. Interruption is ignored.
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {
                    }
                    EventLogger.getTracker().build().flushImmediately().sendWithBundle(67297397, bd);
                }
            }
        }
    }

    private void handlePageUpdate(Bundle bundle) {
        StatsStore.addDuration(bundle.getString("b_k_p_n"), bundle.getLong("b_k_p_u_t"));
    }

    private void handlePageDuration(Bundle bundle) {
        StatsStore.recordInterval(bundle.getString("b_k_p_n"), bundle.getLong("b_k_s_t_p"), bundle.getLong("b_k_e_t_p"));
    }

    private void handleDayStart(Bundle bundle) {
        StatsStore.addToTotal(bundle.getLong("b_k_s_o_d_t"));
    }

    /**
     * The event is not written to the EventStore and not added to pendingEvents. The upload
     * callback ignores the response code.
     */
    private void handleImmediateEvent(Bundle bundle) {
        EventEnvelope ee = (EventEnvelope) bundle.getParcelable("b_k_e_d");
        if (session != null && session.isInitialized() && ee != null) {
            AppEvent event = ee.getEvent();
            syncEnabledFlag(event.getModuleName(), event.isEncrypt());
            syncSecondaryFlag(event.getModuleName(), event.isSecondaryProperties());
            List<AppEvent> events = new ArrayList<>();
            events.add(event);
            session.decorateEvents(events);
            uploader.upload(events, session.getConfig(), new Uploader.UploadCallback() {
                @Override
                public void onResult(int responseCode) {
                }
            });
        }
    }

    /**
     * Limits the heartbeat to three sends per calendar day, with the day boundary taken as
     * midnight in the fixed GMT+08:00 zone. If the time zone lookup throws, no heartbeat is sent.
     */
    private void reportHeartbeat() {
        Calendar calendar;
        try {
            calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        } catch (Exception localException) {
            return;
        }
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long curMills = calendar.getTimeInMillis();
        long dateMills = PrefsStore.getLong3("_c_date_hb_t", 0L);
        int heartbeatCount = PrefsStore.getInt3("_count_hb_t", 0);
        // A new day resets the daily heartbeat counter
        if (curMills != dateMills) {
            PrefsStore.setLong("_c_date_hb_t", curMills);
            heartbeatCount = 0;
        }
        heartbeatCount++;
        // For example, when the stored count is already 3, the increment gives 4. Nothing is sent
        // and the stored count stays at 3 until the day key changes.
        if (heartbeatCount <= 3) {
            PrefsStore.setInt("_count_hb_t", heartbeatCount);
            // Within the first half hour the tracker flushes immediately; otherwise the same id
            // goes through the tracker's normal path.
            if (TimeUtils.isInFirstHalfHour()) {
                EventLogger.getTracker().build().flushImmediately().sendWithId(67301493);
            } else {
                EventLogger.getTracker().sendWithId(67301493);
            }
        }
    }

    /**
     * The runnable runs on the worker thread, in order with the queued messages.
     */
    boolean post(Runnable r) {
        return handler.post(r);
    }

    /**
     * Messages other than code 1 are handled only after this has run and the manager reports
     * itself initialized.
     */
    void initSession() {
        session = AnalyticsManager.getInstance();
    }

    public AnalyticsManager getSession() {
        return session;
    }

    public EventStore getPolicyManager() {
        return policyManager;
    }

    public Uploader getUploader() {
        return uploader;
    }

    public long getLastReportTime() {
        return lastReportTime;
    }

    public void setLastReportTime(long lastReportTime) {
        this.lastReportTime = lastReportTime;
    }

    /**
     * The checks run in order and the first match wins. An AUTO event with manual flush gets id 4
     * and AutoPolicy. An AUTO event that is recently installed, passes the feature flag and passes
     * tier-3 sampling gets id 1 and LocalOnlyPolicy. An AUTO event near the next day start that
     * passes the next-day sampling gets id 2 and ImmediatePolicy. Any other AUTO event gets id 3
     * and AutoRule. A non-AUTO event gets id 5 and ExplicitOnlyRule.
     */
    private UploadRule createStrategy(AppEvent event, boolean manualFlush) {
        if (event != null) {
            if (event.getUploadType() == UploadMode.AUTO.ordinal()) {
                if (manualFlush) {
                    event.setStrategyId(String.valueOf(4));
                    return new AutoPolicy();
                }
                if (Config.ENABLE_NEW_INSTALL_STRATEGY.isEnabled()
                        && TimeUtils.isRecentlyInstalled(Alex.getContext())
                        && SamplingStrategy.isAllowedTier3(Alex.getContext())) {
                    event.setStrategyId(String.valueOf(1));
                    return new LocalOnlyPolicy();
                }
                boolean boundaryWindow = TimeUtils.isNearNextDayStart();
                if ((boundaryWindow)
                        && (SamplingStrategy.isUploadNextDay())) {
                    event.setStrategyId(String.valueOf(2));
                    return new ImmediatePolicy();
                }
                event.setStrategyId(String.valueOf(3));
                return new AutoRule();
            }
            event.setStrategyId(String.valueOf(5));
            return new ExplicitOnlyRule();
        }
        // With no event there is nothing to stamp, so only the manual-flush flag picks the rule.
        if (manualFlush)
            return new AutoPolicy();
        return new ExplicitOnlyRule();
    }

    private DeviceInfoProvider createDeviceInfoProvider() {
        return new DeviceInfoCollector();
    }

    /**
     * Writes only when the value differs from the stored one, avoiding a store write on every
     * event.
     */
    private void syncEnabledFlag(String name, boolean enc) {
        boolean stored = StatsStore.getFlag(name);
        if (enc != stored) StatsStore.setFlag(name, enc);
    }

    /**
     * Unseen names read as true, so for a new module only a false value causes a write.
     */
    private void syncSecondaryFlag(String name, boolean sec) {
        boolean stored = StatsStore.getFlagOrTrue(name);
        if (sec != stored) StatsStore.setFlagOverride(name, sec);
    }
}
