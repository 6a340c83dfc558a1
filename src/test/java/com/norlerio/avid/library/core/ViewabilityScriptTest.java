package com.norlerio.avid.library.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import backend.FileEndpoint;
import backend.StandInServer;

import com.norlerio.avid.library.core.session.SessionConfig;
import com.norlerio.avid.library.core.session.internal.AdSession;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The viewability library downloads its script from the stand-in (HTTPS) and sends the view state to an ad's WebView. */
@RunWith(RobolectricTestRunner.class)
public class ViewabilityScriptTest {

    private final File script = new File("stubs/backend/avid-v2.js");
    private StandInServer server;

    @Before
    public void startBackEnd() throws Exception {
        server = new StandInServer(443, new File(StandInServer.KEY_STORE), StandInServer.KEY_STORE_PASSWORD)
                .handle(new URL(AvidManager.SCRIPT_URL).getPath(), new FileEndpoint(script)).start();
    }

    @After
    public void stopBackEnd() {
        server.stop();
    }

    @Test
    public void aRegisteredSessionLoadsTheScriptAndItsWebViewGetsTheViewState() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        ShadowLooper.idleMainLooper();
        // Robolectric's WebView has no engine to take the frame its layout gives it; set the measured one
        webView.setRight(webView.getMeasuredWidth());
        webView.setBottom(webView.getMeasuredHeight());

        AvidController.getInstance().init(activity);
        AvidController.trackActivity(activity);
        AvidController.registerSession(new SessionConfig(), new AdSession("ad-1", webView));
        for (int i = 0; i < 500 && !AvidBridge.hasSessionId(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals(new String(Files.readAllBytes(script.toPath()), "UTF-8"), AvidBridge.getSessionId());
        // the script went in first, then the view state with the ad's WebView fully in view
        String state = shadowOf(webView).getLastLoadedUrl();
        assertTrue(state, state.contains("avidbridge.setNativeViewState(") && state.contains("\"percentageInView\":\"100\""));
    }
}
