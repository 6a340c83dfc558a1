package org.pelrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import backend.NeptuneEndpoint;
import backend.StandInServer;

import cn.shuzilm.core.Main;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.bridevo.prefs.DeviceIds;
import org.bridevo.prefs.PrefsValues;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The anti check, from an activation that hands out a register URL to the REG request, against the stand-in back end. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "anti.check") // a sandbox of its own: Neptune and the throttle keep statics
public class AntiCheckTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private NeptuneEndpoint endpoint;
    private StandInServer server;

    @Before
    public void start() throws Exception {
        endpoint = new NeptuneEndpoint(folder.getRoot());
        server = new StandInServer(80).handle(NeptuneEndpoint.ACTIVATION_PATH, endpoint)
                .handle(NeptuneEndpoint.REGISTER_PATH, endpoint).start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private int scheduled(String tag) {
        return JobManager.instance().getAllJobRequestsForTag(tag).size();
    }

    private boolean registered() {
        for (String line : endpoint.requests()) {
            if (line.startsWith(NeptuneEndpoint.REGISTER_PATH)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void activationWithARegisterUrlSchedulesTheJobsWhoseRegisterRequestEndsTheCheck() throws Exception {
        FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), "activation.properties"));
        out.write(("client=client-1\nidentifier=device-1\nreferrer=utm_source=play\nsecondary_delay=60\n"
                + "register_url=http://r.appvendor.example/v1/r/reg\n").getBytes("UTF-8"));
        out.close();
        // the app's start enabled Neptune outside Europe: its "start" activation goes out two seconds later
        for (int i = 0; i < 600 && scheduled("anti.checkJob") == 0; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(1, scheduled("anti.SecondaryJob"));
        assertEquals(1, scheduled("anti.checkJob"));
        // the activation handed the device to the fingerprint SDK through com.welmero.shumeng.Shumeng
        String session = DeviceIds.getDeviceId(app) + "/null";
        for (int i = 0; i < 100 && !Main.sessions().contains(session); i++) {
            Thread.sleep(20);
        }
        assertTrue(Main.sessions().contains(session));
        assertEquals("NONE", Main.onEvent(app, "check", null, null, 1, null).get("id"));

        Job secondary = new AntiJobCreator().create("anti.SecondaryJob");
        assertEquals(Job.Result.SUCCESS, ((SecondaryJob) secondary).onRunJob(null));
        assertTrue(registered());
        assertEquals(0, PrefsValues.getInt(app, "anticheat_pref", "EASY_2_ACT", -1));
        assertEquals(0, scheduled("anti.checkJob"));
    }
}
