package app.analytics.core;

import static app.analytics.core.AnalyticsTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;

import app.alex.ActivityTracker;
import app.alex.Alex;
import app.report.EventReporter;
import app.storage.EventStore;

import com.sylatec.AnalyticsUtil;

import backend.AnalyticsEndpoint;
import backend.StandInServer;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.quaroro.client.Client;
import org.quaroro.client.MetricsListener;
import org.quaroro.client.RequestMetrics;
import org.zenlatec.analytics.biz.core.domain.AppEvent;
import org.zenlatec.analytics.util.StatsStore;

/** The analytics jobs, driven as com.sylatec drives them, against the stand-in back end. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "analytics.jobs") // a sandbox of its own: the core starts once in it
public class AnalyticsJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AnalyticsEndpoint endpoint = new AnalyticsEndpoint();
    private StandInServer server;
    private AnalyticsManager core;

    @Before
    public void start() throws Exception {
        server = new StandInServer(80)
                .handle(AnalyticsEndpoint.APP_PATH, endpoint)
                .handle(AnalyticsEndpoint.SDK_PATH, endpoint)
                .start();
        core = AnalyticsTesting.start(app);
    }

    @After
    public void stop() {
        server.stop();
    }

    private AnalyticsEndpoint.Event received(final int id) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(id) != null;
            }
        });
        return find(id);
    }

    private AnalyticsEndpoint.Event find(int id) {
        for (AnalyticsEndpoint.Event event : endpoint.events()) {
            if (event.id == id) {
                return event;
            }
        }
        return null;
    }

    private EventStore store() {
        return core.getDispatcher().getPolicyManager();
    }

    /** The platform delivers a system broadcast to the core's receiver. */
    private void broadcast(String action) throws Exception {
        Class<?> type = Class.forName("app.analytics.core.AnalyticsManager$SystemEventReceiver");
        Constructor<?> constructor = type.getDeclaredConstructor(AnalyticsManager.class);
        constructor.setAccessible(true);
        ((BroadcastReceiver) constructor.newInstance(core)).onReceive(app, new Intent(action));
    }

    @Test
    public void initRegistersTheBinderAndStartsTheCoreWithTheConfig() {
        assertNotNull(Alex.getService(app));
        assertEquals(app.getPackageName(), core.getConfig().getAppKey());
        assertEquals("http://s.appvendor.example/v4/r/w", core.getConfig().getReportUrl());
    }

    @Test
    public void eventIsStoredSentWithTheProvidersExtrasAndRemoved() throws Exception {
        Bundle params = new Bundle();
        params.putString("name_s", "level");
        AnalyticsUtil.logEvent(AnalyticsUtil.XALEX_SHOW, params);

        AnalyticsEndpoint.Event event = received(AnalyticsUtil.XALEX_SHOW);
        assertEquals("analytics_ut", event.module);
        assertEquals("/v4/r/w", event.path);
        assertEquals("level", event.params.getString("name_s"));
        assertEquals("201808131739", event.params.getString("jv_s"));
        assertTrue(event.params.has("log_switch"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return store().getBatch(false).size() == 0 && store().getLatestSession() == null;
            }
        });
    }

    @Test
    public void flushImmediatelySendsWithoutWaitingForABatch() throws Exception {
        AnalyticsUtil.logEventThenFlush(AnalyticsUtil.XALEX_VIP);
        org.zenlatec.analytics.AnalyticsManager.createEventBuilder("StarkSDK").build().flushImmediately()
                .sendWithId(AnalyticsUtil.XALEX_CLICK);

        assertEquals("analytics_ut", received(AnalyticsUtil.XALEX_VIP).module);
        assertEquals("/v4/s/w", received(AnalyticsUtil.XALEX_CLICK).path);
    }

    @Test
    public void counterIsCountedThenReportedAsItsEvent() throws Exception {
        AnalyticsUtil.countEvent("level_up");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StatsStore.buildCounterBundle().getInt("level_up") == 1;
            }
        });
        Bundle command = new Bundle();
        command.putInt("a_bg_cad_key", 64);
        Alex.getService(app).sendBundle(command);

        AnalyticsEndpoint.Event event = received(67297397);
        assertEquals("level_up", event.params.getString("event_name_s"));
        assertEquals(1, event.params.getInt("event_count_l"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !StatsStore.buildCounterBundle().containsKey("level_up");
            }
        });
    }

    @Test
    public void activityLifecycleReachesPageAndUseTimeEvents() throws Exception {
        app.registerActivityLifecycleCallbacks(new ActivityTracker());
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(5));
        activity.pause().stop().destroy();

        received(67262325);
        received(67261557);
        received(67261813);
        // the use time goes the batch way: stored until its upload rule picks it
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<AppEvent> stored = store().getBatch(false).getModuleEvents();
                for (AppEvent event : stored == null ? new ArrayList<AppEvent>() : stored) {
                    if (event.getEventName() == 67293045) {
                        return true;
                    }
                }
                return find(67293045) != null;
            }
        });
    }

    @Test
    public void screenOnReportsTheDeviceAndAHeartbeat() throws Exception {
        broadcast(Intent.ACTION_SCREEN_ON);

        received(67301493);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !endpoint.devices().isEmpty();
            }
        });
        assertEquals(1, endpoint.devices().get(0).getInt("type"));
    }

    @Test
    public void uploadsWaitForConsentAndGoOnceEnabled() throws Exception {
        Alex.setTrackingEnabled(false);
        AnalyticsUtil.logEventBeforeAgree(AnalyticsUtil.XALEX_ACTIVATE);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return store().getBatch(false).size() > 0;
            }
        });
        assertNull(find(AnalyticsUtil.XALEX_ACTIVATE));

        org.zenlatec.analytics.AnalyticsManager.enable();
        AnalyticsUtil.logEventBeforeAgree(AnalyticsUtil.XALEX_DOWNLOAD);

        received(AnalyticsUtil.XALEX_ACTIVATE);
        received(AnalyticsUtil.XALEX_DOWNLOAD);
    }

    @Test
    public void lifecyclePingRunsToItsGetThroughTheClient() throws Exception {
        final List<String> requests = new CopyOnWriteArrayList<String>();
        Client.addListener(new MetricsListener() {
            @Override
            public void onMetrics(RequestMetrics metrics) {
                requests.add(metrics.getSdkName());
            }
        });
        EventReporter.sendReport(app, "process_start", core.getConfig());

        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requests.contains("xalex_mn_ca");
            }
        });
    }
}
