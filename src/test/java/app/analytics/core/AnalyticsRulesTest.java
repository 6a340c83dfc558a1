package app.analytics.core;

import static app.analytics.core.AnalyticsTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.alex.Alex;
import app.storage.EventStore;
import app.upload.guard.UploadGuard;
import app.upload.policy.AutoRule;
import app.upload.policy.ExplicitOnlyRule;
import app.upload.trigger.TimedTrigger;

import backend.StandInServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.zenlatec.analytics.biz.core.domain.AppEvent;
import org.zenlatec.analytics.biz.core.domain.EventBatch;
import org.zenlatec.analytics.biz.core.domain.EventSession;
import org.zenlatec.analytics.util.PrefsStore;

/** The rules the analytics jobs rest on: upload rules and triggers, rollback, the store's books. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "analytics.rules") // a sandbox of its own: the core starts once in it
public class AnalyticsRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static AppEvent event(String module, String strategy) {
        AppEvent event = new AppEvent();
        event.setModuleName(module);
        event.setEventName(67240565);
        event.setEventValue("{}");
        event.setTime(System.currentTimeMillis());
        event.setStrategyId(strategy);
        return event;
    }

    private static List<AppEvent> events(int count) {
        List<AppEvent> list = new ArrayList<AppEvent>();
        for (int i = 0; i < count; i++) {
            list.add(event("analytics_ut", "3"));
        }
        return list;
    }

    @Test
    public void uploadRulesDecideByStrategyCountIntervalAndPendingSession() {
        Alex.init(app);
        EventStore store = EventStore.create();
        AutoRule rule = new AutoRule();
        long minute = 60 * 1000L;

        assertEquals(1, rule.decideUpload(Arrays.asList(event("a", "4")), 0, 0, store));
        assertEquals(1, rule.decideUpload(events(31), 0, 0, store));
        assertEquals(1, rule.decideUpload(events(1), 31 * minute, 0, store));
        assertEquals(0, rule.decideUpload(events(1), 10 * minute, 0, store));
        assertEquals(1, rule.decideUpload(events(1), 10 * minute, 1, store));
        assertEquals(1, rule.decideUpload(events(1), -1, 0, store));
        assertEquals(0, new ExplicitOnlyRule().decideUpload(events(40), 31 * minute, 0, store));
        assertEquals(5000, rule.getRetryDelay(10));
        assertEquals(500, rule.getRetryDelay(11));

        store.insertEvents(events(1));
        store.insertBatch(store.getBatch(true));
        assertEquals(2, rule.decideUpload(events(1), 10 * minute, 0, store));
    }

    @Test
    public void storeKeepsBatchesInSessionsAndRollsThemBack() {
        Alex.init(app);
        EventStore store = EventStore.create();
        assertTrue(store.insertEvents(new ArrayList<AppEvent>(Arrays.asList(
                event("StarkSDK", "3"), event("analytics_ut", "3"), event("fantasy", "3")))));

        EventBatch batch = store.getEventBatch("StarkSDK", true);
        assertEquals(3, batch.size());
        assertEquals(0, batch.getType());
        assertEquals(1, batch.getSdkEvents().size());
        assertEquals(2, batch.getModuleEvents().size());

        long sdkSession = store.insertBatch(batch);
        EventSession session = store.getSession(sdkSession);
        assertEquals(String.valueOf(batch.getSdkEvents().get(0).getId()), session.getEventIds());
        assertEquals(0, store.getBatch(true).size());
        EventSession modules = store.getLatestSession();
        assertEquals(2, store.getEventsByIds(modules.getEventIds()).size());

        store.incrementRetry(sdkSession);
        assertEquals(1, store.getSession(sdkSession).getRetryCount());
        store.rollbackSession(session);
        assertEquals(1, store.getBatch(true).size());
        assertEquals(modules.getId(), store.getLatestSession().getId());

        store.deleteSessionEvents(modules.getId(), store.getEventsByIds(modules.getEventIds()));
        assertNull(store.getLatestSession());
        assertEquals(1, store.getBatch(true).size());
    }

    @Test
    public void triggersAndGuardHoldUploadsBack() throws Exception {
        AnalyticsManager core = AnalyticsTesting.start(app);
        EventDispatcher dispatcher = core.getDispatcher();
        long start = System.currentTimeMillis();
        PrefsStore.setLong("l_e_u_t", start - 30 * 60 * 1000L);

        new TimedTrigger().onTrigger(null, dispatcher);
        assertEquals(start - 30 * 60 * 1000L, PrefsStore.getLong("l_e_u_t", 0));
        PrefsStore.setInt("u_e_f_c", 1);
        new TimedTrigger().onTrigger(null, dispatcher);
        assertTrue(PrefsStore.getLong("l_e_u_t", 0) >= start);

        assertFalse(UploadGuard.isRestricted(core.getConfig()));
        core.setUploadAllowed(false);
        assertTrue(UploadGuard.isRestricted(core.getConfig()));
        core.setUploadAllowed(true);
        core.setEnabled(false);
        assertTrue(UploadGuard.isTimedUploadRestricted(core.getConfig()));
    }

    @Test
    public void refusedUploadRollsBackAndLostConnectionKeepsTheSession() throws Exception {
        final AnalyticsManager core = AnalyticsTesting.start(app);
        final EventStore store = core.getDispatcher().getPolicyManager();
        StandInServer server = new StandInServer(80).handle("/v4/r/w", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        }).start();
        try {
            org.zenlatec.analytics.AnalyticsManager.createEventBuilder("analytics_ut").sendWithId(67240565);
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return PrefsStore.getInt("u_e_f_c", 0) == 1 && !core.getDispatcher().getUploader().isBusy();
                }
            });
            assertTrue(store.getBatch(false).size() > 0);
            assertNull(store.getLatestSession());
        } finally {
            server.stop();
        }

        org.zenlatec.analytics.AnalyticsManager.createEventBuilder("analytics_ut").build().flushImmediately().sendWithId(67240821);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PrefsStore.getInt("u_e_f_c", 0) == 2 && !core.getDispatcher().getUploader().isBusy();
            }
        });
        assertNotNull(store.getLatestSession());
    }
}
