/*
 * Builds analytics events from caller parameters and passes them to an EventDispatcher, which also
 * runs one-time startup work on its own execution context. initialize must be called from the
 * visible process; it creates the InfoDelegate, starts the dispatcher session, and then posts
 * startup tasks. Those tasks register a receiver for screen, connectivity and optional time-tick
 * broadcasts, and only after they finish is the initialized flag set. The receiver turns
 * broadcasts into device-info reports, sampled heartbeats and screen-on duration bundles for
 * LifecycleTracker. recordCount drives the session ID stamped on new events, and decorateEvents
 * later adds app data and a JSON value to queued events.
 */
package app.analytics.core;

import app.alex.Alex;
import app.alex.EventLogger;
import app.alex.FeatureSwitch;
import app.alex.InfoDelegate;
import app.prefs.Prefs;
import app.report.EventReporter;
import app.params.ExtraParams;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.SystemClock;
import android.util.SparseIntArray;
import android.view.Display;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.zenlatec.analytics.AnalyticsConfig;
import org.zenlatec.analytics.Config;
import org.zenlatec.analytics.EventParams;
import org.zenlatec.analytics.StatusListener;
import org.zenlatec.analytics.biz.core.domain.AppEvent;
import org.zenlatec.analytics.util.NetworkUtils;
import org.zenlatec.analytics.util.SamplingStrategy;
import org.zenlatec.analytics.util.StatsStore;
import org.common.android.net.NetworkTypeUtils;
import org.c.a.device.ConsentManager;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsManager {
    // 事件监听器
    private final RemoteCallbackList<StatusListener> listeners =
            new RemoteCallbackList<StatusListener>();
    // info provider
    private InfoDelegate config;
    /**
     * Set to true on the dispatcher thread only after the startup tasks finish, and read from
     * other threads, hence volatile.
     */
    private volatile boolean initialized;
    /**
     * Maps a session number to the latest event count reported for it through recordCount;
     * totalCount sums the values.
     */
    private SparseIntArray eventCounts = new SparseIntArray();

    /**
     * Total count seen by the previous recordCount call, used to detect moves between zero and
     * nonzero.
     */
    private int lastCount = 0;
    /**
     * Wall-clock milliseconds when the total last fell to zero. It starts at 0, so the first
     * nonzero total is far past the 60 s gap and creates a session ID.
     */
    private long lastChangeTime;
    /**
     * Stays empty until refreshSessionId runs; buildEvent copies the current value into each new
     * event.
     */
    private String sessionId = "";

    /**
     * Unlike initialized, this is set as soon as a start is accepted, so a second caller is turned
     * away while the startup tasks are still queued.
     */
    private volatile boolean started = false;

    /**
     * Filled on the dispatcher thread with the values of String constants whose field names start
     * with EVENT_PARAM.
     */
    private Set<String> eventParamKeys = Collections.synchronizedSet(new HashSet<String>());
    /**
     * elapsedRealtime at startup if the screen was already on, or 0 if not set. It serves once as
     * the start time for the first screen-off duration.
     */
    private AtomicLong startupScreenOnTime = new AtomicLong(0);
    /**
     * elapsedRealtime of the latest tracked SCREEN_ON, or 0; SCREEN_OFF clears it.
     */
    private AtomicLong screenOnSince = new AtomicLong(0);

    private EventDispatcher dispatcher;

    private LifecycleTracker bundleProcessor;

    /**
     * Baseline for isLongRunning, taken when the singleton is constructed.
     */
    private long startTime;

    private AnalyticsManager() {
        // The dispatcher is created before the tracker, which receives this instance.
        dispatcher = EventDispatcher.create();
        bundleProcessor = new LifecycleTracker(this);
        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * The holder class is loaded on the first getInstance call, so the JVM's class initialisation
     * makes the creation lazy and thread-safe.
     */
    private static class InstanceHolder {
        private static final AnalyticsManager INSTANCE = new AnalyticsManager();
    }

    public static AnalyticsManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * True only while initialization has not completed and more than 60 000 ms have passed since
     * construction. For example, uninitialized at 61 000 ms gives true; once initialized it is
     * always false.
     */
    public boolean isLongRunning() {
        if (initialized) {
            return false;
        }

        long currTime = SystemClock.elapsedRealtime();
        return (currTime - startTime) > 60 * 1000;
    }

    /**
     * Calls are ignored if startup already finished or if visibleProcessId differs from this
     * process's pid. Only the first accepted call goes on to start the work.
     */
    public void initialize(String appId, int visibleProcessId) {
        if (initialized) {
            return;
        }
        if (visibleProcessId != android.os.Process.myPid()) {
            return;
        }
        // Checking and setting started under the lock ensures that concurrent callers start only
        // once.
        synchronized (this) {
            if (started) {
                return;
            } else {
                started = true;
            }
        }

        // 初始化数据接口
        try {
            // If this throws, started is already true, so the error propagates and later calls
            // return early without retrying.
            config = new InfoDelegate(appId);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // The session is started on the calling thread before the startup tasks are queued behind
        // it.
        dispatcher.initSession();
        dispatcher.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the dispatcher thread so the startup work cannot repeat once
                // the flag is set.
                if (initialized) {
                    return;
                }
                runStartupTasks();

                // The flag is set only after the receivers and version bookkeeping are in place.
                // Device info is reported with code 0 here; the receiver uses 1 on screen-on and 3
                // on connectivity changes.
                initialized = true;
                dispatcher.scheduleSync();
                dispatcher.reportDeviceInfo(0);
                dispatcher.scheduleFlush();

            }

            private void runStartupTasks() {
                Config.init();
                // register for events
                final Context ctx = Alex.getContext();
                SystemEventReceiver receiver = new SystemEventReceiver();
                // One receiver instance handles every action, registered with one filter per
                // action.
                ctx.registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
                ctx.registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
                try {
                    // Failures when registering for connectivity or time ticks are swallowed so
                    // that startup still completes.
                    ctx.registerReceiver(receiver, new IntentFilter(
                            ConnectivityManager.CONNECTIVITY_ACTION));
                } catch (Exception e) {
                }
                if (Config.ENABLE_UPLOAD_HEARTBEAT_EVENT_SUPPORT_TIME_TICKS.getBooleanValue()) {
                    try {
                        ctx.registerReceiver(receiver, new IntentFilter(Intent.ACTION_TIME_TICK));
                    } catch (Exception e) {
                    }
                }

                collectEventParamKeys();
                // a newer version code than the stored one was installed
                int vc = config.getVersionCode();
                int lvc = StatsStore.getCounterValue();
                if (lvc < vc) {
                    // Traced: stored 0 and version 120 turns the alt flag off, while stored 110
                    // and version 120 turns it on. Both then store 120 and reset the stats. An
                    // equal or higher stored value changes nothing. buildEvent reports this flag
                    // as is_old_user_acm.
                    if (lvc == 0) {
                        StatsStore.setAltEnabled(false);
                    } else {
                        StatsStore.setAltEnabled(true);
                    }
                    StatsStore.setCounterValue(vc);
                    StatsStore.resetAll();
                }

                // This seeds the screen-on duration when the screen was already on before any
                // SCREEN_ON broadcast arrived.
                if (isScreenOn2(ctx)) {
                    startupScreenOnTime.set(SystemClock.elapsedRealtime());
                }

                EventLogger.getTracker().reportCount("xalex_res_process");
            }

            private void collectEventParamKeys() {
                collectParamKeys(EventParams.class);
                collectParamKeys(ExtraParams.class);
            }

            // getFields returns public fields, including inherited ones; f.get(null) reads the
            // value of a static field.
            private void collectParamKeys(Class<?> type) {
                for (Field f : type.getFields()) {
                    if (f.getType() == String.class) {
                        try {
                            String value = (String) f.get(null);
                            if (f.getName().startsWith("EVENT_PARAM")) {
                                eventParamKeys.add(value);
                            }
                        } catch (IllegalAccessException ignored) {
                        }
                    }
                }
            }
        });

    }

    /**
     * Queues the event through sendEvent with false; trackEventNow passes true.
     */
    public void trackEvent(final String moduleName, final int eventId, final Bundle params,
                           final int fromId,
                           final int uploadType,
                           final long time,
                           final boolean encrypt,
                           boolean secondaryProperties) {
        final AppEvent event = buildEvent(eventId, moduleName, params, fromId, uploadType, time, encrypt,
                secondaryProperties);
        dispatcher.sendEvent(event, false);
    }

    public void trackEventNow(final String moduleName, final int eventId, final Bundle params,
                              final int fromId,
                              final int uploadType,
                              final long time,
                              final boolean encrypt,
                              boolean secondaryProperties) {
        final AppEvent event = buildEvent(eventId, moduleName, params, fromId, uploadType, time, encrypt,
                secondaryProperties);
        // These two event IDs go through sendEventImmediately; every other ID uses sendEvent with
        // true.
        if (eventId == 67298165 || eventId == 67304821) {
            dispatcher.sendEventImmediately(event);
        } else {
            dispatcher.sendEvent(event, true);
        }
    }

    /**
     * Passes the module name to dispatcher.scheduleModuleReport; nothing is stored on this object.
     */
    public void setUserId(String moduleName) {
        dispatcher.scheduleModuleReport(moduleName);
    }

    /**
     * Passes the module name to dispatcher.deleteEvent.
     */
    public void clearUserId(String moduleName) {
        dispatcher.deleteEvent(moduleName);
    }

    // register listener to receive event status changed
    public void registerListener(final StatusListener l) {
        if (l == null) {
            return;
        }

        // Registration is posted to the dispatcher so that it runs in order with other work on
        // that thread.
        dispatcher.post(new Runnable() {
            @Override
            public void run() {
                listeners.register(l);
            }
        });
    }

    public void unregisterListener(final StatusListener l) {
        dispatcher.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    listeners.unregister(l);
                }
            }
        });
    }

    // 是否允许收集数据
    public boolean isEnabled() {
        return StatsStore.isReportingEnabled();
    }


    public void setEnabled(boolean enabled) {
        StatsStore.setReportingEnabled(enabled);
    }

    // 是否允许上传数据
    public boolean isUploadAllowed() {
        // When the debug flag is set, the sampling flag from StatsStore decides; otherwise
        // FeatureSwitch decides.
        boolean isDebugFlag = StatsStore.isDebugFlag();
        return isDebugFlag ? StatsStore.isSamplingEnabled()
                : FeatureSwitch.isEnabled();
    }


    public void setUploadAllowed(boolean allowed) {
        StatsStore.setFlagWithMark(allowed);
    }


    @SuppressWarnings("UnusedReturnValue")
    public int recordCount(int sessionNo, int eventCount) {
        if (eventCounts != null) {
            eventCounts.put(sessionNo, eventCount);
        }
        final int curCount = totalCount();
        long delta = System.currentTimeMillis() - lastChangeTime;
        if (lastCount == 0 && curCount > 0 && (delta > 60 * 1000 || delta < 0)) {
            refreshSessionId();
        }
        if (lastCount != 0 && curCount == 0) {
            lastChangeTime = System.currentTimeMillis();
        }
        this.lastCount = curCount;
        return curCount;
    }

    private void refreshSessionId() {
        // The session ID is the current wall-clock time in milliseconds, as a decimal string.
        this.sessionId = System.currentTimeMillis() + "";
    }

    public int getUploadMode() {
        // Before initialize creates the config, the AUTO ordinal is returned.
        return config == null ? AnalyticsConfig.UploadMode.AUTO.ordinal() : config.getUploadMode();
    }

    public InfoDelegate getConfig() {
        return config;
    }

    /**
     * Requires config to be set, so it may only run after initialize. It overwrites each event's
     * value with a JSON object built from its parameters. Null values become the string "NULL",
     * and a key whose value JSONObject rejects is skipped.
     */
    void decorateEvents(List<AppEvent> events) {
        for (AppEvent event : events) {
            event.setVersionCode(config.getVersionCode());
            event.setVersionName(config.getVersionName());
            event.setChannel(config.getChannel());

            Bundle params = event.getParameters();
            if (params == null) {
                params = new Bundle();
                event.setParameters(params);
            }
            JSONObject json = new JSONObject();

            for (String key : params.keySet()) {
                try {
                    if (params.get(key) == null) {
                        json.put(key, "NULL");
                    } else {
                        json.put(key, params.get(key));
                    }
                } catch (JSONException ignored) {
                }
            }
            // four switch bits, read as a binary number
            StringBuilder builder = new StringBuilder();
            // Bit order from most significant: reporting enabled, upload allowed, ad consent,
            // debug flag. For example, 1,1,0,1 gives "1101", which parses to 13.
            builder.append(isEnabled() ? "1" : "0");
            builder.append(isUploadAllowed() ? "1" : "0");
            builder.append(ConsentManager.isAdAgreed(Alex.getContext()) ? "1" : "0");
            builder.append(StatsStore.isDebugFlag() ? "1" : "0");
            try {
                json.put("log_switch", Integer.valueOf(builder.toString(), 2));
            } catch (Exception e) {
                e.printStackTrace();
            }
            event.setEventValue(json.toString());
        }
    }

    /**
     * Each listener fills its own Bundle, and the bundles are merged in listener order, so later
     * listeners overwrite duplicate keys. A checked exception from one listener leaves its bundle
     * empty but still counted; a RuntimeException is rethrown.
     */
    public Bundle collectStatus() {
        // 收集信息
        final int N = listeners.beginBroadcast();
        final List<Bundle> states = new ArrayList<Bundle>(N);

        for (int i = 0; i < N; i++) {
            try {
                final Bundle state = new Bundle(10 * 2);
                states.add(state);
                final StatusListener l = listeners.getBroadcastItem(i);
                l.fillStatus(state);
            } catch (Exception e) {
                if (e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                }
            }
        }
        listeners.finishBroadcast();

        final Bundle result = new Bundle();
        final int stateLen = states.size();
        for (int i = 0; i < stateLen; i++) {
            result.putAll(states.get(i));
        }
        return result;
    }

    boolean isInitialized() {
        return initialized;
    }

    /**
     * A null params is replaced, and a caller's Bundle is modified in place by adding
     * is_old_user_acm. The network type and session ID are captured now, not at send time.
     */
    private AppEvent buildEvent(final int eventId, final String moduleName,
                                Bundle params,
                                final int fromId,
                                final int uploadType,
                                final long time,
                                final boolean encrypt,
                                boolean secondaryProperties) {
        if (params == null) {
            params = new Bundle();
        }
        params.putBoolean("is_old_user_acm", StatsStore.isAltEnabled());
        final AppEvent event = new AppEvent();
        event.setEventName(eventId);
        event.setModuleName(moduleName);
        event.setUploadType(uploadType);
        event.setFromId(fromId);
        event.setTime(time);
        event.setSessionID(sessionId);
        event.setNetworkType(NetworkUtils.getNetworkType(Alex.getContext()));
        event.setUsed(0);
        event.setParameters(params);
        event.setEncrypt(encrypt);
        event.setSecondaryProperties(secondaryProperties);
        return event;
    }

    private int totalCount() {
        int count = 0;
        if (eventCounts != null) {
            for (int i = 0; i < eventCounts.size(); i++) {
                count += eventCounts.valueAt(i);
            }
        }
        return count;
    }

    EventDispatcher getDispatcher() {
        return dispatcher;
    }

    /**
     * External bundles follow the same LifecycleTracker path that the receiver uses for its screen
     * bundles.
     */
    public void processBundle(Bundle bundle) {
        bundleProcessor.dispatch(bundle);
    }

    /**
     * Below API 20 it uses PowerManager.isScreenOn; otherwise it checks every display. An error
     * while fetching displays yields false, and an error on one display stops the scan while
     * keeping any earlier match.
     */
    private boolean isScreenOn2(Context ctx) {
        boolean interactive = false;
        Display[] displays;
        int count;
        try {
            if (Build.VERSION.SDK_INT < 20) {
                return ((PowerManager) ctx.getSystemService(Context.POWER_SERVICE))
                        .isScreenOn();
            }
            displays = ((DisplayManager) ctx.getSystemService(Context.DISPLAY_SERVICE))
                    .getDisplays();
            count = displays.length;
        } catch (Exception e) {
            return false;
        }
        // any display that is not off counts as screen on
        for (int i = 0; i < count; i++) {
            try {
                if (displays[i].getState() != Display.STATE_OFF) {
                    interactive = true;
                }
            } catch (Exception e) {
                break;
            }
        }
        return interactive;
    }

    /**
     * Registered without a Handler, so onReceive runs on the process's main thread.
     */
    private class SystemEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // With both inner-event flags on, screen-on is logged either as a count or as an
            // immediately flushed event; otherwise statistics are scheduled. After that, device
            // info, pending sends, the 128 bundle, duration tracking, a sampled heartbeat and the
            // report all follow.
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                if (Alex.getBooleanProperty(Config.ENABLE_UPLOAD_INNER_EVENT)
                        && Alex.getBooleanProperty(Config.ENABLE_SCREEN_ON_OR_OFF_INNER_DOT)) {
                    if (Alex.getBooleanProperty(Config.ENABLE_SCREEN_ON_OR_OFF_COUNT_DOT)) {
                        EventLogger.getTracker().reportCount("xalex_screen_on");
                    } else {
                        EventLogger.getTracker().build().flushImmediately()
                                .sendWithId(
                                        67260789
                                );
                    }
                } else {
                    dispatcher.scheduleStatistics();
                }
                dispatcher.reportDeviceInfo(1);
                dispatcher.scheduleSendIfPending();

                // 记录事件
                Bundle bundle = new Bundle();
                bundle.putInt("a_bg_cad_key", 128);
                bundleProcessor.dispatch(bundle);

                if (Alex.getBooleanProperty(Config.ENABLE_TRACK_SCREEN_ON_DURATION)) {
                    screenOnSince.set(SystemClock.elapsedRealtime());
                }


                // heartbeat
                if (SamplingStrategy.shouldSample(2)
                        && NetworkTypeUtils.isNetworkAvailable(context)) {
                    dispatcher.scheduleHeartbeat();
                }
                EventReporter.sendReport(context, "screen_on", config);
                Prefs.saveConfig(context, config);
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // Screen-off logging mirrors screen-on, but it has no fallback to scheduling
                // statistics.
                if (Alex.getBooleanProperty(Config.ENABLE_UPLOAD_INNER_EVENT)
                        && Alex.getBooleanProperty(Config.ENABLE_SCREEN_ON_OR_OFF_INNER_DOT)) {
                    if (Alex.getBooleanProperty(Config.ENABLE_SCREEN_ON_OR_OFF_COUNT_DOT)) {
                        EventLogger.getTracker().reportCount("xalex_screen_off");
                    } else {
                        EventLogger.getTracker().build().flushImmediately()
                                .sendWithId(
                                        67295861
                                );
                    }
                }

                // heartbeat
                if (SamplingStrategy.shouldSample(3)
                        && NetworkTypeUtils.isNetworkAvailable(context)) {
                    dispatcher.scheduleHeartbeat();
                }

                // Worked example: on at 5 000 ms and off at 65 000 ms sends 60 000. Without a
                // tracked SCREEN_ON, the startup time is used once and then cleared. If neither is
                // set, 0 is sent with the 1024 key.
                if (Alex.getBooleanProperty(Config.ENABLE_TRACK_SCREEN_ON_DURATION)) {
                    long screenOnDuration = 0;
                    long lastScreenOnTime = screenOnSince.get();
                    if (lastScreenOnTime > 0) {
                        screenOnDuration = SystemClock.elapsedRealtime() - lastScreenOnTime;
                        screenOnSince.set(0);
                    } else {
                        lastScreenOnTime = startupScreenOnTime.get();
                        if (lastScreenOnTime > 0) {
                            screenOnDuration = SystemClock.elapsedRealtime() - lastScreenOnTime;
                        }
                        startupScreenOnTime.set(0);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("a_bg_cad_key", 1024);
                    bundle.putLong("b_k_s_o_d_t", screenOnDuration);
                    bundleProcessor.dispatch(bundle);
                }
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // upload device info on network state change
                if (context == null) {
                    return;
                }
                final ConnectivityManager conn = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (conn == null) {
                    return;
                }

                NetworkInfo activeInfo = null;
                try {
                    // An exception here leaves activeInfo null, which is treated as no network.
                    activeInfo = conn.getActiveNetworkInfo();
                } catch (Exception ignored) {

                }
                // Reports, heartbeat and config saving happen only when an active, available
                // network exists.
                if (activeInfo != null && activeInfo.isAvailable()) {
                    dispatcher.reportDeviceInfo(3);
                    dispatcher.scheduleHeartbeat();
                    EventReporter.sendReport(context, "network_changed", config);
                    Prefs.saveConfig(context, config);
                }
            } else if (action.equals(Intent.ACTION_TIME_TICK)) {
                // Ticks are ignored unless the flag is set when the tick is delivered.
                if (!Config.ENABLE_UPLOAD_HEARTBEAT_EVENT_SUPPORT_TIME_TICKS.getBooleanValue()) {
                    return;
                }

                // heartbeat
                if (SamplingStrategy.shouldSample(1)
                        && NetworkTypeUtils.isNetworkAvailable(context)) {
                    dispatcher.scheduleHeartbeat();
                }
            }
        }
    }
}
