package com.adsdk.tracking.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;

import backend.FileEndpoint;
import backend.StandInServer;

import java.io.File;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The measurement SDK's start against the stand-in status server, then a web tracker on an ad's WebView. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementStartTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void startBackEnd() throws Exception {
        server = new StandInServer(80).handle(new URL(StatusCheckThread.STATUS_URL).getPath(),
                new FileEndpoint(new File("stubs/backend/status.json"))).start();
    }

    @After
    public void stopBackEnd() {
        server.stop();
    }

    @Test
    public void theStatusTurnsOnAndAWebTrackerPollsItsWebView() throws Exception {
        ComponentRegistry.getInstance().initialize(new TrackerUtil(), app);
        for (int i = 0; i < 500 && SessionTracker.getInstance().status != ModeConstants.MODE_TWO; i++) {
            Thread.sleep(10);
        }
        assertEquals(ModeConstants.MODE_TWO, SessionTracker.getInstance().status);

        WebView webView = new WebView(app);
        LifecycleListener tracker = new TrackerFactory2().createWebTracker(webView);
        tracker.onAttach();
        for (int i = 0; i < 200 && shadowOf(webView).getLastEvaluatedJavascriptCallback() == null; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        tracker.onDetach();
        // the bridge's probe went into the WebView, its answer to the SDK's own callback
        assertTrue(shadowOf(webView).getLastEvaluatedJavascriptCallback() instanceof JavaScriptResultCallback);
    }
}
