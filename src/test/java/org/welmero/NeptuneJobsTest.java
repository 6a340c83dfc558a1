package org.welmero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import app.config.RemoteConfigService;

import com.sylatec.BannerAdConfig;

import java.io.File;
import java.util.concurrent.Callable;

import org.bridevo.coreservice.CoreServiceRegistry;
import org.bridevo.prefs.ClientPrefs;
import org.bridevo.prefs.DeviceInfo;
import org.bridevo.prefs.PreferenceListener;
import org.bridevo.prefs.PreferencesBinder;
import org.bridevo.prefs.PrefsStore;
import org.bridevo.prefs.ReferrerStore;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.welmero.bean.RemoteConfigUpdateBean;
import org.welmero.extention.PlanetNeptune;
import org.welmero.storage.DownloadBlacklist;
import org.welmero.storage.UpdateRecordStore;

/**
 * Neptune's jobs, driven as com.sylatec drives them, against the stand-in back end on loopback.
 * Neptune keeps its state in statics, so each job runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class NeptuneJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private NeptuneTesting neptune;

    @After
    public void stop() {
        if (neptune != null) {
            neptune.server.stop();
        }
    }

    private NeptuneTesting neptune() throws Exception {
        neptune = new NeptuneTesting(folder.getRoot());
        return neptune;
    }

    /** An upgrade: the stored version (none) differs, so consent starts a "start" activation. */
    private void upgraded() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
    }

    private void activationServed() throws Exception {
        neptune.serve("activation.properties", "client=client-1\nidentifier=device-1\nchannel=ch-1\n"
                + "token=token-1\nreferrer=utm_source=play\nflags=3\n");
    }

    @Test
    @Config(instrumentedPackages = "neptune.job1")
    public void theStartInstallsNeptuneWithTheAppsConfigAndListener() throws Exception {
        assertEquals("com.sylatec.NeptuneConfig", PlanetNeptune.getInstance().getConfig().getClass().getName());
        assertNotNull(RemoteConfigService.getService());
        String listeners = PlanetNeptune.getListeners().toString();
        assertTrue(listeners.contains("com.sylatec.RemoteConfigListener"));
        assertTrue(listeners.contains("org.pelrivel.PelriVel"));
    }

    @Test
    @Config(instrumentedPackages = "neptune.job2")
    public void activationStoresIdsAndTellsTheListeners() throws Exception {
        neptune();
        activationServed();
        upgraded();
        neptune.boot(app);
        NeptuneFacade.setEnabled(app, true);
        NeptuneTesting.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !neptune.heard.activations.isEmpty();
            }
        });
        assertTrue(neptune.asked("/v1/r/ra from=start"));
        assertEquals("client-1", ClientPrefs.getClient(app));
        assertEquals("token-1", ClientPrefs.getToken(app));
        assertEquals("ch-1", ClientPrefs.getChannel(app));
        assertEquals("device-1", DeviceInfo.getDeviceId(app));
        assertEquals("utm_source=play", neptune.heard.activations.get(0).referrer);
    }

    @Test
    @Config(instrumentedPackages = "neptune.job3")
    public void moduleConfigIsFetchedAppliedAndHeard() throws Exception {
        neptune();
        activationServed();
        neptune.serve("modules/g_trade_game_app_v1.properties", "@version=5\n@interval=600\nbaKqw16=1\n");
        upgraded();
        neptune.boot(app);
        NeptuneFacade.setEnabled(app, true);
        NeptuneTesting.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !neptune.heard.configs.isEmpty();
            }
        });
        assertTrue(neptune.asked("/v2/c/u modules="));
        RemoteConfigUpdateBean.ModuleBean module = neptune.heard.configs.get(0).modules.get(0);
        assertEquals("g_trade_game_app_v1", module.name);
        assertEquals(5L, module.stamp);
        assertEquals("baKqw16", module.configs.get(0).name);
    }

    @Test
    @Config(instrumentedPackages = "neptune.job4")
    public void adConfigGettersReadTheFetchedValueElseTheirDefault() throws Exception {
        neptune();
        activationServed();
        neptune.serve("modules/ads.properties", "@version=2\nbaKqw16=0\nLPkiiTC=12\n1GdTXQC=an:x\n");
        upgraded();
        neptune.boot(app);
        final BannerAdConfig ads = BannerAdConfig.getInstance(app);
        assertTrue(ads.isBannerEnabled());
        NeptuneFacade.setEnabled(app, true);
        NeptuneTesting.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ads.isBannerEnabled();
            }
        });
        assertEquals(12000L, ads.getBannerLoadTimeoutMillis());
        assertEquals("an:x", ads.getBannerSourceStrategy());
        assertTrue(ads.isBannerGameAdShow());
    }

    @Test
    @Config(instrumentedPackages = "neptune.job5")
    public void updateListFilesAreDownloadedCheckedAndHeard() throws Exception {
        neptune();
        activationServed();
        neptune.serve("files/rules.dat", "served rules");
        neptune.serve("files/queued.dat", "queued rules");
        neptune.serve("update.properties", "interval=7200\nflag.queued.dat=1\n");
        upgraded();
        neptune.boot(app);
        NeptuneFacade.setEnabled(app, true);
        final File queue = app.getFileStreamPath("UpdateQueue");
        NeptuneTesting.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return neptune.heard.files.contains("rules.dat") && queue.list() != null && queue.list().length == 1;
            }
        });
        assertTrue(neptune.asked("/files/rules.dat"));
        File file = new File(app.getFilesDir(), "rules.dat");
        assertEquals("served rules", new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
        assertTrue(new File(file.getPath() + ".ts").isFile());
        assertEquals(7200, org.bridevo.prefs.PrefsValues.getInt(app, "neptune", "up_intv", 0));
        // a queued file waits in UpdateQueue until the main activity's "home" activation check
        assertTrue(!neptune.asked("/files/queued.dat"));
        NeptuneFacade.sendActivityStart();
        NeptuneTesting.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return neptune.heard.files.contains("queued.dat");
            }
        });
        assertEquals(0, queue.list().length);
    }

    @Test
    @Config(instrumentedPackages = "neptune.job6")
    public void enableAndTheMainActivitySignalRunActivation() throws Exception {
        neptune();
        neptune.serve("activation.properties", "client=client-1\nidentifier=device-1\n");
        neptune.boot(app);
        NeptuneFacade.setEnabled(app, true);
        NeptuneFacade.sendActivityStart();
        NeptuneTesting.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return org.welmero.extention.PrefStore.getBoolean4(app, "ACT", false);
            }
        });
        assertTrue(neptune.asked("/v1/r/ra from=home"));
        assertNotNull(neptune.event(67297141));
    }

    @Test
    @Config(instrumentedPackages = "neptune.job7")
    public void installReferrerIsRecordedSentAndTheClientFailsWithoutPlay() throws Exception {
        neptune();
        neptune.boot(app);
        shadowOf(app).grantPermissions("com.google.android.finsky.permission.BIND_GET_INSTALL_REFERRER_SERVICE");
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=ads"));
        NeptuneTesting.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return neptune.asked("/v1/r/ra from=referrer referrer=utm_source=ads");
            }
        });
        assertEquals("utm_source=ads", ReferrerStore.getReferrer(app));
        assertNotNull(neptune.event(67305333));
        assertTrue(!neptune.event(67285621).params.toString().contains("utm_source"));
    }

    @Test
    @Config(instrumentedPackages = "neptune.job8")
    public void hbpiBroadcastBlacklistsTheNamedPackages() throws Exception {
        neptune();
        activationServed();
        neptune.serve("update.properties", "app.com.other.game=7 http://u.appvendor.example/files/game.apk\n");
        upgraded();
        neptune.boot(app);
        NeptuneFacade.setEnabled(app, true);
        NeptuneTesting.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UpdateRecordStore.getFlags(app, "com.other.game") != -1;
            }
        });
        Bundle installed = new Bundle();
        installed.putInt("com.other.game", 7);
        app.sendBroadcast(new Intent("org.itkn.action.HBPI_INSTALLED").putExtra("org.itkn.extra.BUNDLE", installed));
        NeptuneTesting.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DownloadBlacklist.getInstance(app).contains(DownloadBlacklist.createKeyFromFields("com.other.game",
                        UpdateRecordStore.computeSignature(UpdateRecordStore.loadAppInfo(app, "com.other.game")), 7));
            }
        });
    }

    @Test
    @Config(instrumentedPackages = "neptune.job9")
    public void preferencesServiceServesTheStoreToAnotherCaller() throws Exception {
        NeptuneFacade.init(app);
        PreferencesBinder service = CoreServiceRegistry.getService(app, "PreferencesImpl",
                new CoreServiceRegistry.InterfaceConverter<PreferencesBinder>() {
                    @Override
                    public PreferencesBinder convert(android.os.IBinder binder) {
                        return PreferencesBinder.Stub.asInterface(binder);
                    }
                });
        final String[] changed = new String[1];
        service.registerListener("shared", "k", new PreferenceListener() {
            @Override
            public void onPreferenceChanged(String prefsName, String key) {
                changed[0] = prefsName + "/" + key;
            }

            @Override
            public android.os.IBinder asBinder() {
                return new android.os.Binder();
            }
        });
        service.putString("shared", "k", "v");
        NeptuneTesting.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return changed[0] != null;
            }
        });
        assertEquals("v", PrefsStore.getString(app, "shared", "k", null));
        assertEquals("shared/k", changed[0]);
    }
}
