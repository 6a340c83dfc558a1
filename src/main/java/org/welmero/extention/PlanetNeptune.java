/*
 * Holds the SDK's process-wide state and drives its startup and server requests. Startup has two
 * phases. preInstall must run first: it sets appContext, initializes preferences and registers the
 * binder and remote-config services. install then checks the config and, once per process, starts
 * advertising-id loading, receivers, and push and module management in the main process, plus
 * optional sub-services. Afterwards, activate, checkUpdate and requestModuleUpdate build
 * ReportRequests that share the config's app key, a language tag and one observer, and report
 * events through EventReporter.
 */
package org.welmero.extention;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import bolts.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.c.a.device.AdvertisingIdConnection;
import org.c.a.device.ConsentManager;
import org.common.base.device.PackageChecker;
import org.bridevo.prefs.PrefsValues;
import org.lausanne.Lausanne;
import org.quaroro.client.Client;
import org.quaroro.client.ProgressObserver;
import org.quaroro.client.NoOpObserver;
import org.quaroro.client.ResponseCallback;
import org.quaroro.client.Result;
import org.quaroro.client.base.ReportRequest;
import org.welmero.INeptune;
import org.welmero.NeptuneBaseConfig;
import org.welmero.NeptuneFacade;
import org.welmero.bean.ActivationBean;
import org.welmero.bean.BaseModuleBean;
import org.welmero.config.UpdateListener;
import org.welmero.download.HbpiInstallReceiver;
import org.welmero.event.EventBundles;
import org.welmero.event.EventListener;
import org.welmero.event.EventReporter;
import org.welmero.loader.ActivationLoader;
import org.welmero.loader.ActivationRequest;
import org.quaroro.client.parser.FlatBufferParser;
import org.welmero.loader.ModuleLoader;
import org.welmero.loader.ModuleRequest;
import org.welmero.loader.PackageModuleLoader;
import org.welmero.loader.ResultLoader;
import org.welmero.storage.AppUpdateManager;
import org.welmero.storage.UpdateQueueHelper;
import org.push.api.PushBridge;
import org.push.api.ResultCallback;
import app.config.RemoteConfigService;
import errors.SdkException;
import app.sync.ActivationHandler;

public class PlanetNeptune {

    /**
     * When non-empty, replaces the system locale as the language tag sent with every request.
     */
    @Keep
    public static String appLang;
    /**
     * Created eagerly. Its config stays null until install runs initComponents, so getConfig
     * returns null before then.
     */
    private static PlanetNeptune INSTANCE = new PlanetNeptune();
    private static Context appContext;
    private static boolean installed;
    /**
     * Volatile so that a preInstall on one thread is visible to install on another; install throws
     * while this is false.
     */
    private static volatile boolean initialized;
    private static boolean debugMode;
    private static List<UpdateListener> listeners = new ArrayList<>();
    private NeptuneBaseConfig config;
    /**
     * Attached to every Client built here. It is assigned only in the constructor, so it is always
     * the NoOpObserver.
     */
    private ProgressObserver requestFactory;

    private PlanetNeptune() {
        requestFactory = new NoOpObserver();
        config = null;
    }

    public static PlanetNeptune getInstance() {
        return INSTANCE;
    }

    /**
     * The exception text in install says this belongs in Application.attachBaseContext. Calls
     * after the first are ignored.
     */
    public static void preInstall(Application context) {
        if (!initialized) {
            appContext = context;
            PrefsValues.init(context);
            NeptuneBinderService.register();
            RemoteConfigService.register();
            initialized = true;
        }
    }

    /**
     * Throws SdkException if preInstall has not run, and exits the process if the Application has
     * no Resources. checkConfig runs before installed is set, so if it throws, a later call can
     * try again; once install succeeds, further calls return immediately.
     */
    public static void install(Application context, final NeptuneBaseConfig config) {
        if (!initialized) {
            final SdkException e = new SdkException("fail,Please first in the Application.attachBaseContext call Neptune.install() method");
            throw e;
        }
        if (context.getResources() == null) {
            System.exit(0);
            return;
        }
        synchronized (PlanetNeptune.class) {
            if (installed) {
                return;
            }
            // Falls back to the Application itself when getApplicationContext returns null.
            Context appContext = context.getApplicationContext();
            if (appContext == null) {
                appContext = context;
            }
            config.checkConfig(appContext);
            PlanetNeptune.appContext = appContext;

            initComponents(appContext, config);
            installed = true;
        }
    }

    private static void initComponents(final Context context, final NeptuneBaseConfig config) {
        PlanetNeptune instance = PlanetNeptune.getInstance();
        // The config is stored before any component starts, because EventReporter reads listeners
        // through getConfig().
        instance.config = config;

        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Runs on a bolts background thread and reads the static appContext, which install
                // assigns before calling initComponents.
                new AdvertisingIdConnection(appContext).loadAdvertisingId();
                return null;
            }
        });
        Lausanne.init(context);
        CloudActionReceiver.register(context, config);
        // Push, the install receiver and ModuleManager are started only when the config reports
        // the main process.
        if (config.isMainProcess()) {

            final NeptuneBaseConfig neptuneConfig = config;
            // The listener is fetched from the config on every push event, not captured once.
            ResultCallback resultCallback = new ResultCallback() {
                @Override
                public void onResult(int eventID, String tag, Bundle extra) {
                    EventListener cache = neptuneConfig.getCache();
                    if (cache != null) {
                        cache.onEvent(eventID, tag, extra);
                    }
                }
            };

            PushBridge.setCallback(resultCallback);
            // Passes the inverse of debugMode, as setDebug does.
            PushBridge.setLogging(!debugMode);
            PushBridge.init(context);
            HbpiInstallReceiver.register(context);
            ModuleManager.start(context);
        }

        // Added only when createInstance returns a non-null object for that class name.
        UpdateListener pelrivel = (UpdateListener) NeptuneFacade.createInstance("org.pelrivel.PelriVel");
        if (pelrivel != null) {
            addListener(pelrivel);
        }

        if (instance.shouldInitSubModules()) {
            NeptuneFacade.initServices(context);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Sends the list to the "NeptuneImpl" binder, which hands it to ModuleManager.addModules. A
     * RemoteException is swallowed, so the caller gets no signal of failure.
     */
    public static void sendLogs(List<String> packages) {
        if (packages == null || packages.isEmpty()) {
            return;
        }
        try {
            Context context = PlanetNeptune.getAppContext();
            INeptune service = NeptuneBinderService.getService(context);
            if (service != null) {
                service.addProcesses(packages);
            }
        } catch (RemoteException e) {
        }
    }

    public static void sendActivityStart() {
        sendMainActivityStart(null);
    }

    /**
     * The broadcast is limited to this app's own package by setPackage. pkg may be null, as when
     * called from sendActivityStart. appContext must already be set.
     */
    public static void sendMainActivityStart(String pkg) {
        final Context context = PlanetNeptune.getAppContext();
        final Intent intent = new Intent("org.welmero.act.mainactivity.start");
        intent.putExtra("on_main_activity_start_window_name", pkg);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static boolean addListener(UpdateListener listener) {
        synchronized (listeners) {
            return listeners.add(listener);
        }
    }

    /**
     * The returned view wraps the live list, so listeners added later by addListener also appear
     * through it.
     */
    public static Collection<UpdateListener> getListeners() {
        synchronized (listeners) {
            return Collections.unmodifiableCollection(listeners);
        }
    }

    /**
     * Returns the previous version that InstallVersionTracker stored, or 0 when none is recorded.
     */
    public static long getLastUpdateVersion(Context context) {
        return PrefsValues.getLong(context, "neptuneplus_pref", "sp_last_last_update_ins_vc", 0L);
    }

    private static String getLanguage(Context context) {
        if (!TextUtils.isEmpty(appLang)) {
            return appLang;
        }

        return getSystemLanguage(context);
    }

    /**
     * On API 24 and above, uses the first locale in the list; older versions read the single
     * locale field. Any exception falls back to "en_US".
     */
    private static String getSystemLanguage(Context context) {
        try {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return localeToString(configuration.getLocales().get(0));
            } else {
                return localeToString(configuration.locale);
            }
        } catch (Exception e) {
            return Locale.US.toString();
        }
    }

    /**
     * Joins language and country with '_'; for example, "pt" and "BR" give "pt_BR".
     */
    private static String localeToString(Locale locale) {
        return TextUtils.join("_", new String[]{locale.getLanguage(), locale.getCountry()});
    }

    public NeptuneBaseConfig getConfig() {
        return config;
    }

    public ProgressObserver getRequestFactory() {
        return requestFactory;
    }

    /**
     * Until install has completed, returns without calling the listener. The request is queued
     * asynchronously with savable set to true. On success, handleActivation runs before the
     * caller's listener sees the result; errors go to the listener without applying anything.
     */
    public void activate(String from, String referrer, final ResponseCallback<ActivationBean> listener) {
        if (!installed) {
            return;
        }
        enqueueRequest(new ActivationRequest(getAppContext(), from, referrer), new ResponseCallback<ActivationBean>() {
            @Override
            public void onResult(Result<ActivationBean> response) {
                handleActivation(response);
                if (listener != null) {
                    listener.onResult(response);
                }
            }

            @Override
            public void onError(Exception exception) {
                if (listener != null) {
                    listener.onError(exception);
                }
            }
        }, new ActivationLoader(getAppContext(), from), true);
    }

    /**
     * Runs on the calling thread with no referrer and applies the activation before returning the
     * response.
     */
    Result<ActivationBean> activateSync(String from) {
        Result<ActivationBean> response = executeRequest(new ActivationRequest(getAppContext(), from, null), new ActivationLoader(getAppContext(), from), true);
        handleActivation(response);
        return response;
    }

    /**
     * ActivationHandler receives the result even when it is null. The activation broadcast is sent
     * only when the result carries a non-empty referrer.
     */
    private void handleActivation(Result<ActivationBean> response) {
        ActivationBean result = response.result;
        ActivationHandler.applyActivation(getAppContext(), result);

        String referrer = (result != null) ? result.referrer : null;
        if (!TextUtils.isEmpty(referrer)) {
            CloudActionReceiver.broadcastActivation(getAppContext(), result);
        }
    }

    /**
     * The start event is always sent, subject to the rollout check. An end event is sent here only
     * when the response code is -1, with -1 and "NULL" filling the fields that have no value.
     */
    Result requestModuleUpdate(@Nullable List<BaseModuleBean> processes) {
        EventReporter.sendEvent(67280501, EventBundles.moduleStartBundle("auto", processes), true);

        long start = System.currentTimeMillis();
        Result response = request(new ModuleRequest(getAppContext(), processes), new ModuleLoader(getAppContext(), "auto"));
        // Elapsed wall-clock time of the blocking request, in milliseconds.
        long taken = System.currentTimeMillis() - start;

        if (response.code == -1) {
            EventReporter.sendEvent(67280501, EventBundles.moduleEndBundle("auto", taken, response.code, -1, "NULL", -1, "NULL", "NULL"), true);
        }

        return response;
    }

    /**
     * Follows the same start/end pattern as requestModuleUpdate, using from as the event type. The
     * failure end event reports zero counts and canUpdate false.
     */
    public Result checkUpdate(String from) {
        EventReporter.sendEvent(67297653, EventBundles.startBundle(from), true);

        long start = System.currentTimeMillis();
        Result response = request(new PackageModuleLoader(getAppContext()), new ResultLoader(getAppContext(), from));
        long taken = System.currentTimeMillis() - start;

        if (response.code == -1) {
            EventReporter.sendEvent(67297653, EventBundles.endBundle(from, response.code, taken, 0, false, 0), true);
        }

        return response;
    }

    public File getCacheFile(String filename) {
        return AppUpdateManager.getInstance(getAppContext()).getDownloadedFile(filename);
    }

    /**
     * Only schedules the work on a bolts background thread and returns at once. The update queue
     * is processed first, then AppUpdateManager is asked to start its pending items.
     */
    @WorkerThread
    public void clearPending() {
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                Context context = getAppContext();
                UpdateQueueHelper.processQueue(context);
                AppUpdateManager.getInstance(context).startPending(false, "pending");
                return null;
            }
        });
    }

    /**
     * Asynchronous counterpart of executeRequest: it sets the same key, language tag and observer,
     * then queues the client with the listener.
     */
    private <T> void enqueueRequest(ReportRequest request, ResponseCallback<T> listener, FlatBufferParser<T> loader, boolean savable) {
        request.setKey(config.getAppKey());
        request.tag = getLanguage(getAppContext());
        Client<T> client = new Client<T>(getAppContext(), request, loader, savable);
        client.setCallback(requestFactory);
        client.enqueue(listener);
    }

    /**
     * Public synchronous requests are never marked savable.
     */
    public <T> Result<T> request(ReportRequest request, FlatBufferParser<T> loader) {
        return executeRequest(request, loader, false);
    }

    /**
     * Blocks until the client returns. config must already be set by install, because its app key
     * is read first.
     */
    private <T> Result<T> executeRequest(ReportRequest request, FlatBufferParser<T> loader, boolean savable) {
        request.setKey(config.getAppKey());
        request.tag = getLanguage(getAppContext());
        Client<T> client = new Client<>(getAppContext(), request, loader, savable);
        client.setCallback(requestFactory);
        return client.execute();
    }

    /**
     * Debug mode always enables the sub-services. After an upgrade they are enabled regardless of
     * consent: a recorded previous version of 41 with a current version code of 42 returns true,
     * while 42 and 42 leave the decision to ConsentManager.
     */
    boolean shouldInitSubModules() {
        if (debugMode) {
            return true;
        }

        // With no recorded update or an unchanged version code, consent decides
        long lastUpdate = getLastUpdateVersion(appContext);
        boolean unchanged = lastUpdate == 0 || PackageChecker.getVersionCode(appContext) == lastUpdate;
        return unchanged ? ConsentManager.isAdAgreed(appContext) : true;
    }

    /**
     * Changing debugMode here does not re-run initComponents; it affects only later checks, such
     * as shouldInitSubModules.
     */
    public static void setDebug(Context context, boolean debug) {
        debugMode = debug;
        PushBridge.setLogging(!debug);
        CloudActionReceiver.broadcastUncoupledAgree(context);
    }

    static boolean isDebug() {
        return debugMode;
    }
}
