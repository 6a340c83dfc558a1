/*
 * Sets up the application in two phases. attachBaseContext installs MultiDex, stores the context,
 * reads version data and starts crash handling, services and analytics. onCreate then wires
 * analytics and ad reporters, the ad SDKs and consent, and records first launch. Both phases
 * return right after their first steps when CrashHandler reports a crash process, so that process
 * skips every later step. loadVersionInfo must run before initCrashHandler, because CrashConfig
 * receives the version fields it fills.
 */
package com.sylatec;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;

import com.game.app.R;

import org.zenlatec.analytics.AnalyticsManager;
import org.c.a.device.ConsentManager;
import org.hera.crash.CrashHandler;
import org.welmero.NeptuneFacade;
import org.elrotec.init.OdinLauncher;
import org.galvalor.stark.bodensee.StarkEventsReporter;
import org.galvalor.stark.interstitial.CustomEventType;
import org.galvalor.stark.interstitial.bodensee.InterstitialEventsReporter;
import org.galvalor.stark.interstitial.common.StarkInterstitialOptions;
import org.galvalor.stark.interstitial.common.StarkInterstitialSDK;
import org.galvalor.stark.reward.tracking.TrackerRegistry;
import org.galvalor.stark.support.adbase.StarkAdSupport;
import org.shared.core.prefs.PrefsProvider;
import org.uma.ApplicationContextHolder;

public class AppApplication extends Application {

    /**
     * Set by loadVersionInfo; versionCode stays 0 and versionTag stays null if the package lookup
     * fails.
     */
    static int versionCode;
    static String versionTag;
    /** The app id the configs send: the package name. */
    static String APP_ID;

    public static void loadVersionInfo() {
        Context context = ApplicationContextHolder.getContext();
        APP_ID = context.getPackageName();
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            // Appends a fixed suffix to the version name; for example, 2.3 becomes 2.3.1001.
            versionTag = packageInfo.versionName + ".1001";
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        // Stored before anything else reads it, since loadVersionInfo gets its context from
        // ApplicationContextHolder.
        ApplicationContextHolder.setContext(this);
        if (CrashHandler.isCrashProcess()) {
            return;
        }
        loadVersionInfo();
        initCrashHandler();
        NeptuneFacade.init(this);
        AnalyticsManager.init(this);
    }

    private void initCrashHandler() {
        CrashHandler.init(this, new CrashConfig(this, this, getString(R.string.app_name), versionTag, versionCode));
    }

    private void initAdReporters() {
        TrackerRegistry.init(this, new RewardEventsBridge(this));
        InterstitialEventsReporter.init(new InterstitialEventsBridge(this));
        StarkEventsReporter.init(new StarkEventsBridge(this));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (CrashHandler.isCrashProcess()) {
            return;
        }
        initServices();
        initAnalytics();
        initAdReporters();
        initInterstitialSdk();
        StarkAdSupport.init(this);
        OdinLauncher.install(this);
        // Reads consent as it stands before the block below sets it outside Europe.
        if (ConsentManager.isAdAgreed(this)) {
            OdinLauncher.init(this, ConfigProvider.class);
        }
        // Outside Europe, consent is recorded as given, and remote services and analytics are
        // switched on with no prompt in this path.
        if (!LibConfig.isEurope()) {
            ConsentManager.setAdAgreed(this, true);
            NeptuneFacade.setEnabled(this, true);
            AnalyticsManager.enable();
        }
        recordFirstLaunch();
    }

    private void recordFirstLaunch() {
        SharedPreferences preferences = PrefsProvider.getPreferences(this, "MainAlex", Context.MODE_PRIVATE);
        // A stored 0, or no stored value, means no first launch has been recorded.
        if (preferences.getLong("a_t_s", 0) == 0) {
            PackageManager packageManager = getPackageManager();
            boolean firstInstall;
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                // Equal install and update times mean the app has not been updated since install.
                // After an update the times differ, so nothing is logged or stored, and this check
                // repeats on every later launch.
                firstInstall = packageInfo.firstInstallTime == packageInfo.lastUpdateTime;
            } catch (PackageManager.NameNotFoundException e) {
                // When the package lookup fails, the launch is counted as a first install.
                firstInstall = true;
            }
            if (firstInstall) {
                AnalyticsUtil.logEventBeforeAgree(AnalyticsUtil.XALEX_ACTIVATE);
                preferences.edit().putLong("a_t_s", System.currentTimeMillis()).apply();
            }
        }
    }

    private void initAnalytics() {
        AnalyticsManager.setParamsProvider(new AnalyticsParamsProvider(this));
        AnalyticsManager.setConfig(this, AnalyticsConfig.class);
    }

    private void initServices() {
        NeptuneConfig config = new NeptuneConfig(this, getPackageName());
        NeptuneFacade.addProcessNames(new String[]{"g_trade_game_app_v1", });
        NeptuneFacade.initWithConfig(this, config);
        NeptuneFacade.setRemoteConfigListener(new RemoteConfigListener());
        // The tracker receives every later activity lifecycle event of this process.
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));
    }

    private void initInterstitialSdk() {
        try {
            // Any exception from the interstitial SDK init is swallowed, so startup continues
            // without it.
            StarkInterstitialSDK.init(getApplicationContext(), new StarkInterstitialOptions.Builder()
                    .addInitSource(CustomEventType.INMOBI_INTERSTITIAL)
                    .build());
        } catch (Exception e) {
            //ignore
        }
    }
}
