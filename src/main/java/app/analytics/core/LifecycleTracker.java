/*
 * Turns command bundles into analytics work. dispatch reads a bit mask from "a_bg_cad_key" and,
 * for each set bit, calls the session's EventDispatcher, updates per-page open counts, or
 * schedules a reporter. Every reporter runs after a 300 ms delay through DelayedTask and reads or
 * updates timestamps and totals in StatsStore or PrefsStore; the duration reporters send at most
 * once every two hours unless the clock has moved backwards. Many branches also depend on Config
 * switches read through Alex.getBooleanProperty. When every page's open count is back to zero, the
 * accumulated durations are flushed.
 */
package app.analytics.core;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;

import app.alex.Alex;
import app.alex.EventLogger;
import app.report.EventReporter;

import bolts.Continuation;
import bolts.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.zenlatec.analytics.Config;
import org.zenlatec.analytics.util.DelayedTask;
import org.zenlatec.analytics.util.PrefsStore;
import org.zenlatec.analytics.util.SamplingStrategy;
import org.zenlatec.analytics.util.StatsStore;

public class LifecycleTracker {


    /**
     * Provides the EventDispatcher and the config passed to EventReporter.
     */
    private AnalyticsManager session;
    /**
     * Makes the containsKey-then-put and decrement-then-check sequences atomic; a
     * ConcurrentHashMap alone does not make those compound steps atomic.
     */
    private final Object lock = new Object();
    /**
     * Maps a page name to how many times it is currently open: bit 0x10 adds one and bit 8
     * subtracts one. Page names must be non-null, because ConcurrentHashMap rejects null keys.
     */
    private Map<String, AtomicInteger> counters =
            new ConcurrentHashMap<>();

    LifecycleTracker(AnalyticsManager session) {
        this.session = session;
    }

    /**
     * 根据 bundle 中的事件标志位分发处理
     * @param bundle 携带事件标志位及其数据
     */
    void dispatch(final Bundle bundle) {
        EventDispatcher dispatcher = session.getDispatcher();
        // A missing key reads as 0, so no branch runs. Bits combine freely: 4|0x80=132 runs both
        // blocks, scheduling reportDurations and reportLiveTime twice.
        int event = bundle.getInt("a_bg_cad_key", 0);

        if ((event & 0x200) == 512) {
            dispatcher.scheduleHeartbeat();
        }

        if ((event & 1) == 1) {
            dispatcher.flushEvents();
        }
        if ((event & 2) == 2) {
            dispatcher.reportDeviceInfo(2);
        }
        // Bit 4 is what Alex.sendProcessStart sends, together with the process name under
        // "pro_s_n".
        if ((event & 4) == 4) {
            reportProcessStart(bundle);
            //停留时长数据发送
            reportDurations();
            reportLiveTime();
            dispatcher.scheduleHeartbeat();
            EventReporter.sendReport(Alex.getContext(),"process_start",session.getConfig());
        }
        if ((event & 0x80) == 128) {
            reportDurations();
            reportLiveTime();
        }
        // The first open of a page starts its count at 1; later opens increment the same
        // AtomicInteger.
        if (Alex.getBooleanProperty(Config.ENABLE_TRACK_APP_USE_TIME) && (event & 0x10) == 16) {
            String u = bundle.getString("b_k_p_n");
            synchronized (lock) {
                if (counters.containsKey(u)) {
                    AtomicInteger counter = counters.get(u);
                    counter.incrementAndGet();
                } else {
                    AtomicInteger newCounter = new AtomicInteger(1);
                    counters.put(u, newCounter);
                }
            }
        }
        //计算页面停留时长
        if (Alex.getBooleanProperty(Config.ENABLE_TRACK_APP_USE_TIME) && (event & 8) == 8) {
            String u = bundle.getString("b_k_p_n");
            synchronized (lock) {
                // A close for a page that was never opened is ignored. Worked case: A opens (A=1),
                // B opens (B=1), A closes (A=0); B is still 1, so nothing is reported. When B
                // closes, every count is zero and reportDurations is scheduled.
                if (counters.containsKey(u)) {
                    AtomicInteger counter = counters.get(u);
                    counter.decrementAndGet();
                }
                if (hasNoActiveCounts(counters)) {
                    reportDurations();
                }
            }
        }
        //页面恢复事件
        if (Alex.getBooleanProperty(Config.ENABLE_TRACK_APP_USE_TIME) && (event & 0x20) == 32) {
            String u = bundle.getString("b_k_p_n");
            //计算页面恢复时长
            long pause_duration = bundle.getLong("b_k_p_u_t");
            //时长上限 4 个小时
            if (pause_duration <= 4 * 60 * 60 * 1000) {
                dispatcher.recordPageUpdate(u, pause_duration);
            }
        }
        if (Alex.getBooleanProperty(Config.ENABLE_TRACK_APP_LIVE_TIME)) {
            if ((event & 0x100) == 256) {

                //获取页名称
                String u = bundle.getString("b_k_p_n");
                //获取页面唤醒时长
                long startTimeStamp = bundle.getLong("b_k_s_t_p");
                long endTimeStamp = bundle.getLong("b_k_e_t_p");
                // The same 4-hour cap applies to the end timestamp minus the start timestamp.
                if (endTimeStamp - startTimeStamp <= 4 * 60 * 60 * 1000) {
                    dispatcher.recordPageDuration(u, startTimeStamp, endTimeStamp);
                }
            }
        }

       long dds;
        if ((event & 0x40) == 64) {
            dispatcher.scheduleSendIfPending();
        }
        if ((event & 0x400) == 1024) {
            dds = bundle.getLong("b_k_s_o_d_t");
            // Durations over 24 × 60 × 60 × 1000 = 86,400,000 ms are dropped.
            if (dds <= 24 * 60 * 60 * 1000) {
                final long last_event_time = StatsStore.getLastEventTime();
                // If the last event was between 0 and 2 hours (7,200,000 ms) ago, the duration
                // goes to recordDayStart; otherwise it is reported. Example: 30 minutes ago gives
                // 1,800,000 and is recorded; 3 hours ago, or a timestamp in the future, leads to
                // reportScreenOnTime.
                if (System.currentTimeMillis() - last_event_time < 2 * 60 * 60 * 1000 && ((System.currentTimeMillis() - last_event_time) >= 0)) {
                    dispatcher.recordDayStart(dds);
                }else{
                    //否则上报该时间到服务器
                    reportScreenOnTime(dds);
                }
            }
        }
        // Bits 0x100000 and 0x200000 each send their own named report through EventReporter with
        // the session config.
        if ((event & 0x100000) == 1048576) {
            EventReporter.sendReport(Alex.getContext(),"app_background",session.getConfig());
        }
        if ((event & 0x200000) == 2097152) {
            EventReporter.sendReport(Alex.getContext(),"app_foreground",session.getConfig());
        }
    }

    /**
     * 累积冷启动次数上报
     */
    private void reportProcessStart(final Bundle bundle) {
        // Keeps two counters in prefs: a total under "c_s_a" and one keyed by the process name,
        // with "" used when no name was sent. If the stored total is 5, 6 is written and sent.
        // apply() writes asynchronously, so the values sent are the local copies.
        DelayedTask.scheduleDelayed(300, new Continuation<Void, Object>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                SharedPreferences prefs = PrefsStore.getPrefs();
                SharedPreferences.Editor pe = prefs.edit();
                int allProcessStartCount = prefs.getInt("c_s_a", 0);
                allProcessStartCount += 1;
                pe.putInt("c_s_a",
                        allProcessStartCount);
                String currentProcessName = bundle.getString("pro_s_n", "");
                int currentProcessStartCount = prefs.getInt(currentProcessName, 0);
                currentProcessStartCount += 1;
                pe.putInt(currentProcessName, currentProcessStartCount);
                pe.apply();
                // The event is sent only when inner events are enabled, the process-start switch
                // is on and the device passes tier-2 sampling; it is flushed immediately rather
                // than batched.
                if (Alex.getBooleanProperty(Config.ENABLE_UPLOAD_INNER_EVENT)) {
                    if (Alex.getBooleanProperty(Config.ENABLE_PROCESS_START_INNER_DOT)) {
                        if (SamplingStrategy.isAllowedTier2(Alex.getContext())) {
                            Bundle b = new Bundle();
                            b.putInt("all_process_count_l", allProcessStartCount);
                            b.putInt("current_process_count_l", currentProcessStartCount);
                            b.putString("name_s", currentProcessName);
                            EventLogger.getTracker()
                                    .build()
                                    .flushImmediately()
                                    .sendWithBundle(
                                            67252085,
                                            b);
                        }
                    }
                }
                return null;
            }
        });
    }

    /**
     * 页面停留时长数据发送
     * 以及应用可见时长
     */
    private void reportDurations() {
        // The 300 ms delay lets state written just before dispatch settle before it is read.
        DelayedTask.scheduleDelayed(300, new Continuation<Void, Object>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                long lastUploadTimeStamp = StatsStore.getLastUploadTime();
                //2小时进行一次上报逻辑
                if ((Alex.getBooleanProperty(Config.ENABLE_TRACK_APP_USE_TIME) && System.currentTimeMillis() - lastUploadTimeStamp >= 2 * 60 * 60 * 1000) || ((System.currentTimeMillis() - lastUploadTimeStamp) < 0)) {
                    // The upload time is marked before collecting, so another run within the next
                    // two hours skips.
                    StatsStore.markUploadTime();
                    Map<String, Long> durationMap = StatsStore.collectDurations();

                    for (Map.Entry<String, Long> entry : durationMap.entrySet()) {
                        // The "app_visible" entry is the whole-app visible time and goes out under
                        // its own event id with no name; every other key is a page name. Entries
                        // of zero or less are skipped.
                        if ("app_visible".equals(entry.getKey())) {
                            if (entry.getValue() > 0) {
                                Bundle b = new Bundle();
                                b.putLong("duration_l", entry.getValue());
                                EventLogger.getTracker()
                                        .sendWithBundle(
                                                67293045,
                                                b);
                            }
                        } else {
                            if (entry.getValue() > 0) {
                                Bundle b = new Bundle();
                                b.putString("name_s", entry.getKey());
                                b.putLong("duration_l", entry.getValue());
                                EventLogger.getTracker()
                                        .sendWithBundle(
                                                67279221,
                                                b);

                            }
                        }

                    }
                }
                return null;
            }
        });
    }

    /**
     * An empty map counts as having no open pages. Its lock is this object, not lock, and dispatch
     * already holds lock when it calls this.
     */
    private synchronized boolean hasNoActiveCounts(Map<String, AtomicInteger> counters) {
        if (counters.isEmpty()) {
            return true;
        }
        for (String key : counters.keySet()) {
            AtomicInteger counter = counters.get(key);
            if (counter.get() != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 活跃时长数据发送
     */
    private void reportLiveTime() {
        DelayedTask.scheduleDelayed(300, new Continuation<Void, Object>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                long lastSessionTimeStamp = StatsStore.getLastSessionTime();
                //2小时进行一次上报逻辑
                if ((Alex.getBooleanProperty(Config.ENABLE_TRACK_APP_LIVE_TIME) && System.currentTimeMillis() - lastSessionTimeStamp >= 2 * 60 * 60 * 1000) || ((System.currentTimeMillis() - lastSessionTimeStamp) <= 0)) {
                    StatsStore.markSessionTime();
                    Bundle b = new Bundle();
                    Pair<Long, HashMap<String, Long>> durationMap = StatsStore.collectIntervalStats();
                    // If collection returns null, nothing is sent, but the session time has
                    // already been marked.
                    if (durationMap == null) {
                        return null;
                    }
                    long totalLiveTime = durationMap.first;
                    HashMap<String, Long> activiesMap = durationMap.second;
                    // Sends only when the total is non-zero and there is at least one entry; each
                    // entry's key is suffixed with "_l" and sits next to "live_time_l" in one
                    // bundle.
                    if (totalLiveTime != 0 && activiesMap != null && activiesMap.size() != 0) {
                        for (Map.Entry<String, Long> entry : activiesMap.entrySet()) {
                            String key = entry.getKey();
                            long duration = entry.getValue();
                            b.putLong(key + "_l", duration);
                        }
                        b.putLong("live_time_l", totalLiveTime);
                        EventLogger.getTracker()
                                .sendWithBundle(
                                        67292789,
                                        b);
                    }
                }

                return null;
            }
        });


    }


    /**
     * 屏幕点亮总时长上报
     */
    private void reportScreenOnTime(final long duration) {
        DelayedTask.scheduleDelayed(300, new Continuation<Void, Object>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                // With screen-on tracking off, nothing is sent and the event time is not marked.
                if (Alex.getBooleanProperty(Config.ENABLE_TRACK_SCREEN_ON_DURATION)) {
                    StatsStore.markEventTime();
                    long durationToday = StatsStore.getTotalDuration();
                    // The new duration is added to the stored total before sending. For example,
                    // 3,600,000 stored plus 600,000 sends 4,200,000.
                    durationToday = durationToday + duration;
                    Bundle bundle = new Bundle();
                    bundle.putLong("screen_on_time_l", durationToday);
                    EventLogger.getTracker()
                            .sendWithBundle(
                                    67289461,
                                    bundle);
                }
                return null;
            }
        });
    }


}
