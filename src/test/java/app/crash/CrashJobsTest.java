package app.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;


import backend.AnalyticsEndpoint;
import backend.CrashEndpoint;
import backend.StandInServer;


import crash.upload.UploadBean;

import org.dorbevex.crash.upload.GameCrashDetailsActivity;
import org.dorbevex.crash.upload.GameCrashUploadActivity;
import org.dorbevex.crash.upload.GameCrashUploadService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CrashJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final org.hera.crash.CrashConfig config = CrashTesting.appConfig(app);
    private final CrashEndpoint endpoint = new CrashEndpoint();
    private final AnalyticsEndpoint analytics = new AnalyticsEndpoint();
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(80).handle(CrashEndpoint.PATH, endpoint)
                .handle(AnalyticsEndpoint.APP_PATH, analytics).handle(AnalyticsEndpoint.SDK_PATH, analytics).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A crash caught by a handler that init did not install (init runs once a process). */
    private Intent crash(String message) {
        new CrashHandler(app, config).uncaughtException(Thread.currentThread(), new IllegalStateException(message));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void crashWritesReportLogsEventAndOpensPrompt() throws Exception {
        assertFalse(org.hera.crash.CrashHandler.isCrashProcess());
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(GameCrashUploadActivity.class.getName(), prompt.getComponent().getClassName());
        UploadBean bean = (UploadBean) prompt.getSerializableExtra("upload_bean");
        assertTrue(bean.host.matches("c[12]\\.appvendor\\.example"));
        assertEquals("Game", bean.title);
        assertTrue(new String(bean.cacheEntry.readBytes(app, true)).contains("IllegalStateException: boom"));
        com.sylatec.AnalyticsUtil.logEventThenFlushBeforeAgree(com.sylatec.AnalyticsUtil.XALEX_CHECK);
        AnalyticsEndpoint.Event event = crashEvent();
        assertEquals("hera_crash", event.module);
        assertEquals("java.lang.IllegalStateException", event.params.getString("exception"));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** The crash event (1) as the analytics back end received it, the clock and the app's threads running. */
    private AnalyticsEndpoint.Event crashEvent() throws Exception {
        for (int i = 0; i < 600; i++) {
            for (AnalyticsEndpoint.Event event : analytics.events()) {
                if (event.id == CrashHandler.EVENT_CRASH) {
                    return event;
                }
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(20);
        }
        throw new AssertionError("the crash event did not reach the back end");
    }

    @Test
    public void promptShowsDetailsAndUploadsTheReport() {
        Intent prompt = crash("boom");
        UploadBean bean = (UploadBean) prompt.getSerializableExtra("upload_bean");
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        ActivityController<GameCrashUploadActivity> controller =
                Robolectric.buildActivity(GameCrashUploadActivity.class, prompt).setup();

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(GameCrashDetailsActivity.class.getName(), details.getComponent().getClassName());
        GameCrashDetailsActivity detail = Robolectric.buildActivity(GameCrashDetailsActivity.class, details).setup().get();
        assertEquals("Game crash report", ((TextView) detail.findViewById(org.hera.crash.R.id.cr_text_view_title)).getText().toString());

        controller.pause().resume();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<CrashEndpoint.Report> reports = endpoint.reports();
        assertEquals(1, reports.size());
        assertTrue(new String(reports.get(0).body).contains("IllegalStateException: boom"));
        assertNotNull(controller.get().getFragmentManager().findFragmentByTag("uploadDialog_3"));
        assertFalse(bean.cacheEntry.file().exists());
    }

    @Test
    public void schedulerStartsServiceThatUploadsEarlierReports() throws Exception {
        UploadBean crashed = (UploadBean) crash("earlier").getSerializableExtra("upload_bean");
        File zip = CrashDirs.crashFile(app, crashed.cacheEntry.getFileName());
        CrashLogs.saveReport(app, crashed.cacheEntry, zip);
        CrashTesting.setNetwork(app, ConnectivityManager.TYPE_WIFI);

        new UploadScheduler(app, config).schedulePostCheck(0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GameCrashUploadService.class.getName(), service.getComponent().getClassName());

        // The service runs in a process of its own, which an earlier test's service run didn't end.
        Field uploading = crash.upload.UploadService.class.getDeclaredField("uploading");
        uploading.setAccessible(true);
        uploading.set(null, false);
        Robolectric.buildService(GameCrashUploadService.class, service).create().startCommand(0, 1);
        Intent result = null;
        for (int i = 0; i < 100 && result == null; i++) {
            Thread.sleep(50);
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if ("org.hera.crashguard.check".equals(sent.getAction())) {
                    result = sent;
                }
            }
        }
        assertNotNull(result);
        assertTrue(result.getBooleanExtra("result", false));
        assertEquals(1, endpoint.reports().size());
        assertEquals('P', endpoint.reports().get(0).body[0]);
        assertFalse(zip.exists());
    }
}
