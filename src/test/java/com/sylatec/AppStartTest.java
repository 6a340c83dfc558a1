package com.sylatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import backend.AnalyticsEndpoint;
import backend.StandInServer;

import com.game.app.UnityPlayerActivity;
import com.inmobi.sdk.InMobiSdk;
import com.sylatec.reward.RewardAdCache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import odin.core.OdinProcessor;

import org.c.a.device.ConsentManager;
import org.c.a.device.ProcessName;
import org.elrotec.init.OdinLauncher;
import org.elrotec.init.OdinService;
import org.galvalor.stark.bodensee.StarkEventsReporter;
import org.galvalor.stark.interstitial.bodensee.InterstitialEventsReporter;
import org.galvalor.stark.interstitial.common.StarkInterstitialSDK;
import org.galvalor.stark.reward.tracking.TrackerRegistry;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The app's start as Robolectric runs it from the manifest, and what the game calls afterwards. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static final int ACTIVATE = AnalyticsUtil.XALEX_ACTIVATE;
    private final AnalyticsEndpoint analytics = new AnalyticsEndpoint();
    private StandInServer server;

    private final AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();

    @Before
    public void startBackEnd() throws Exception {
        server = new StandInServer(80)
                .handle(AnalyticsEndpoint.APP_PATH, analytics)
                .handle(AnalyticsEndpoint.SDK_PATH, analytics)
                .start();
        // Odin inits once a process; each test here is a fresh process.
        ReflectionHelpers.setStaticField(OdinLauncher.class, "initialized", new AtomicBoolean());
    }

    @After
    public void stopBackEnd() {
        server.stop();
    }

    @Test
    @Config(instrumentedPackages = "app.start") // a sandbox of its own: a fresh process, whose crash init installs the handler
    public void startOutsideEuropeRunsEveryInitAndSendsActivateOnce() throws Exception {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof app.crash.CrashHandler);
        assertTrue(TrackerRegistry.getListener() instanceof RewardEventsBridge);
        assertTrue(InterstitialEventsReporter.getReporter() instanceof InterstitialEventsBridge);
        assertTrue(StarkEventsReporter.hasInitReporter());
        // The interstitial SDK ran its sources' init: InMobi's started InMobi with the manifest's account id.
        assertEquals(app, StarkInterstitialSDK.getContext());
        assertEquals("inmobi-account-id", InMobiSdk.getAccountId());
        assertFalse(LibConfig.isEurope());
        assertTrue(ConsentManager.isAdAgreed(app));
        // Consent was not there yet when Odin's init was checked.
        assertFalse(startedServices().contains(OdinService.class.getName()));
        // The start's upload came before this test's back end was up; a flush sends what is pending.
        AnalyticsUtil.logEventThenFlushBeforeAgree(AnalyticsUtil.XALEX_CHECK);
        Event activate = await(ACTIVATE, 1).get(0);
        assertEquals("fantasy", activate.module);

        // The next start finds consent, so Odin starts, and the activate event is not sent again.
        app.onCreate();
        assertOdinStartedWithAppConfig();
        AnalyticsUtil.logEventThenFlushBeforeAgree(AnalyticsUtil.XALEX_CHECK);
        await(AnalyticsUtil.XALEX_CHECK, 1);
        assertEquals(1, received(ACTIVATE).size());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void inEuropeNothingIsGrantedUntilTheUserAgrees() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("de");
        assertTrue(LibConfig.isEurope());
        assertFalse(ConsentManager.isAdAgreed(app));
        assertEquals("http://privacy-api.appvendor.example/policy/uri?packageName=com.game.app&countryCode=DE&languageCode=de"
                + "&versionCode=1&type=7", LibConfig.getPrivacyUrl());
        assertTrue(LibConfig.getUserAgreementUrl().endsWith("&type=9"));

        LibConfig.onConsentAgree();
        assertTrue(ConsentManager.isAdAgreed(app));
        assertOdinStartedWithAppConfig();
        Intent agreement = lastBroadcast("action.fantasy.agree");
        assertTrue(agreement.getBooleanExtra("extra_europe", false));
        assertFalse(agreement.getBooleanExtra("extra_old_user", true));

        LibConfig.setPersonalizedAdAgree(false);
        assertFalse(ConsentManager.hasConsent(app));
        assertEquals(0, lastBroadcast("fantasy.google.ad.agree").getIntExtra("extra_status", -1));
    }

    @Test
    public void anUpdateSendsNoActivateAndTheCrashProcessSkipsTheStart() throws Exception {
        app.getSharedPreferences("MainAlex", Context.MODE_PRIVATE).edit().clear().commit();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.lastUpdateTime = info.firstInstallTime + 1000;
        shadowOf(app.getPackageManager()).installPackage(info);
        ReflectionHelpers.callInstanceMethod(app, "recordFirstLaunch");
        assertEquals(0, app.getSharedPreferences("MainAlex", Context.MODE_PRIVATE).getLong("a_t_s", 0));

        ReflectionHelpers.setStaticField(ProcessName.class, "cachedProcessName", app.getPackageName() + ":crash");
        try {
            AppApplication crashProcess = new AppApplication();
            crashProcess.attachBaseContext(app.getBaseContext());
            crashProcess.onCreate();
            assertEquals(0, app.getSharedPreferences("MainAlex", Context.MODE_PRIVATE).getLong("a_t_s", 0));
            assertFalse(startedServices().contains(OdinService.class.getName()));
        } finally {
            ReflectionHelpers.setStaticField(ProcessName.class, "cachedProcessName", null);
        }
    }

    @Test
    public void gameAnalyticsReachTheBackEndWithTheProfile() throws Exception {
        AnalyticsUtil.setUserProfile("level_s", "7");
        Bundle params = new Bundle();
        params.putString(AnalyticsUtil.XALEX_CLICK_NAME_STRING, "play");
        AnalyticsUtil.logEventThenFlush(AnalyticsUtil.XALEX_CLICK, params);
        XalLoggerUtils.logXalAdRequestOperation("menu", 2);
        AnalyticsUtil.logEventThenFlush(AnalyticsUtil.XALEX_CHECK);

        Event click = await(AnalyticsUtil.XALEX_CLICK, 1).get(0);
        assertEquals("analytics_ut", click.module);
        assertEquals("play", click.params.getString(AnalyticsUtil.XALEX_CLICK_NAME_STRING));
        assertEquals("7", click.params.getString("level_s"));
        assertEquals("201808131739", click.params.getString("jv_s"));
        Event request = await(67244405, 1).get(0);
        assertEquals("menu", request.params.getString("from_source_s"));
        assertEquals("2", request.params.getString("type_s"));
    }

    @Test
    public void activitiesAreLoggedCachedAndTheGameActivitySignalsNeptune() throws Exception {
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Activity activity = game.get();
        assertEquals(activity, ((java.lang.ref.Reference<?>) ReflectionHelpers.getField(RewardAdCache.getInstance(), "activity")).get());
        assertNotNull(lastBroadcast("org.welmero.act.mainactivity.start"));
        game.pause().stop().destroy();
        assertEquals(null, ((java.lang.ref.Reference<?>) ReflectionHelpers.getField(RewardAdCache.getInstance(), "activity")).get());

        AnalyticsUtil.logEventThenFlushBeforeAgree(AnalyticsUtil.XALEX_CHECK);
        Event show = await(67240565, "UnityPlayerActivity");
        assertEquals("onCreate", show.params.getString("type_s"));
    }

    @Test
    public void adSettingsComeFromTheAssetAndCloudFilesAreRead() {
        assertEquals(30000, GameAdConfig.getInstance(app).getLoadTimeoutMillis());
        assertTrue(Utils.getCloudFileContent("game_ads.prop").contains("enable"));
        assertEquals("", Utils.getCloudFileContent("absent.prop"));
    }

    private void assertOdinStartedWithAppConfig() {
        assertTrue(startedServices().contains(OdinService.class.getName()));
        ConfigProvider config = (ConfigProvider) OdinProcessor.getInstance().getConfig();
        assertEquals(app.getPackageName(), config.getAppKey());
        assertEquals(AppApplication.versionCode, config.getVersion());
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<String>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    private List<Event> received(int id) {
        List<Event> found = new ArrayList<Event>();
        for (AnalyticsEndpoint.Event e : analytics.events()) {
            if (e.id == id) {
                found.add(new Event(e));
            }
        }
        return found;
    }

    /** Runs the clock and the app's threads until the back end has count events of id. */
    private List<Event> await(int id, int count) throws Exception {
        return await(id, count, null);
    }

    /** The event of id for the named activity (events of other activities in this sandbox may come first). */
    private Event await(int id, String name) throws Exception {
        List<Event> found = await(id, 1, name);
        return found.get(found.size() - 1);
    }

    private List<Event> await(int id, int count, String name) throws Exception {
        for (int i = 0; i < 600; i++) {
            List<Event> found = received(id);
            if (name != null && !found.isEmpty() && !name.equals(found.get(found.size() - 1).params.getString("name_s"))) {
                found.clear();
            }
            if (found.size() >= count) {
                return found;
            }
            if (i % 50 == 49) {
                // an event stored after the last flush waits for the next one
                AnalyticsUtil.logEventThenFlush(AnalyticsUtil.XALEX_CHECK);
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(20);
        }
        fail("event " + id + " did not reach the back end");
        return null;
    }

    /** An event as the back end kept it, its parameters as a Bundle of strings. */
    private static class Event {
        final String module;
        final Bundle params = new Bundle();

        Event(AnalyticsEndpoint.Event e) {
            module = e.module;
            for (java.util.Iterator<String> keys = e.params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.putString(key, e.params.optString(key));
            }
        }
    }
}
