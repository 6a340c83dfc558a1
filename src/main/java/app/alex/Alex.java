/*
 * Reaches an analytics service through CoreServiceRegistry under the name "xAlex" and wraps it in
 * static calls. init registers a binder factory that answers that name with an
 * AnalyticsServiceStub, and it must run before start, which otherwise throws SdkException. start
 * checks that the given AppInfo class can be instantiated, records the context and class once,
 * then connects. Connecting attaches a request-metrics listener, registers listeners queued while
 * no service was reachable, initializes the service with the class name and queues a process-start
 * command; on failure it retries once after 2 seconds. The other methods look the service up on
 * every call and fall back to defaults when it is absent or throws.
 */
package app.alex;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.support.annotation.CheckResult;
import android.support.annotation.Nullable;

import app.analytics.core.ThreadPools;
import app.report.EventReporter;

import bolts.Continuation;
import bolts.Task;

import java.util.ArrayList;
import java.util.List;

import org.zenlatec.analytics.AnalyticsManager.ParamsProvider;
import org.zenlatec.analytics.AnalyticsService;
import org.zenlatec.analytics.AppInfo;
import org.zenlatec.analytics.Config;
import org.zenlatec.analytics.StatusListener;
import org.c.a.device.ProcessName;
import org.bridevo.coreservice.CoreServiceRegistry;
import org.quaroro.client.Client;
import org.quaroro.client.MetricsListener;
import org.quaroro.client.RequestMetrics;
import errors.SdkException;

public class Alex {
    /**
     * Read and written only under the Alex.class monitor; set by the first successful start, and
     * restart does nothing until it is true.
     */
    private static boolean started;
    private static Context appContext;
    /**
     * The class passed to start; restart reuses it, and reportEvent builds a fresh instance from
     * it on every call.
     */
    private static Class<? extends AppInfo> analyticsClass;
    /**
     * Volatile because start reads it without taking a lock, possibly on a different thread from
     * the one that ran init.
     */
    private static volatile boolean initialized;

    public static void init(final Application application) {

        // The factory is registered only on the first call; later calls just refresh appContext.
        if (!initialized) {
            CoreServiceRegistry.setBinderFactory(new CoreServiceRegistry.BinderFactory() {
                @Override
                public IBinder createBinder(Context context, String s) {
                    // Only this exact name yields a binder, and it is the same name getService
                    // asks the registry for; every other name gets null.
                    if ("xAlex".equals(s)) {
                        return new AnalyticsServiceStub();
                    }
                    return null;
                }
            });
            initialized = true;
        }
        // Keeps the Application itself; start may later replace it with getApplicationContext().
        appContext = application;
    }

    public static void start(final Application application, final Class<? extends AppInfo> clazz) {

        if (!initialized) {
            throw new SdkException(
                    "fail," +
                            "Please first in the Application.attachBaseContext call Alex.install() method"
            );
        }

        synchronized (Alex.class) {
            // Every call after the first returns here, so the class check, the connect and the
            // retry happen only once per process.
            if (started) {
                return;
            }
            if (clazz != null) {

                try {
                    // Reflective creation needs an accessible no-argument constructor, for example
                    // a public static nested class; any failure becomes a RuntimeException and
                    // start does not complete. The instance is discarded, since this is only a
                    // check.
                    Class.forName(clazz.getName()).newInstance();
                } catch (Exception e) {
                    throw new RuntimeException("Must be a public static class。");
                }
            }

            Context appCtx = application.getApplicationContext();
            // If getApplicationContext() returns null, the Application stored by init stays in
            // place.
            if (appCtx != null) {
                appContext = appCtx;
            }
            started = true;

        }

        analyticsClass = clazz;
        // connect returns false when the service cannot be found or when initAnalytics or
        // sendProcessStart throws.
        boolean result = connect(application, clazz);
        if (!result) {
            // The single retry runs on ThreadPools.executor after 2000 ms, and its result is
            // ignored, so a second failure is not retried.
            Task.delay(2000).continueWith(new Continuation<Void, Object>() {
                @Override
                public Void then(Task<Void> task) throws Exception {
                    connect(application, clazz);
                    return null;
                }
            }, ThreadPools.executor);

        }
    }

    /**
     * Re-runs connect with the saved context and class, but only after start has run and only when
     * both values are non-null. The cast requires the application context to be an Application.
     */
    static void restart() {
        synchronized (Alex.class) {
            if (!started) {
                return;
            }
        }
        Context ctx = appContext;
        Class<? extends AppInfo> cls = analyticsClass;
        if (ctx == null || cls == null) {
            return;
        }
        connect((Application) ctx.getApplicationContext(), cls);
    }

    private static boolean connect(final Application application, Class<? extends AppInfo> clazz) {


        // Forwards every field of each RequestMetrics to EventLogger.reportRequest; the error is
        // concatenated with "", so a null error arrives as the text "null".
        Client.addListener(new MetricsListener() {
            @Override
            public void onMetrics(RequestMetrics requestMetrics) {

                EventLogger.reportRequest(
                        requestMetrics.getSdkName(),
                        requestMetrics.getUrl(),
                        requestMetrics.getTotalBytes(),
                        requestMetrics.getResponseTime(),
                        requestMetrics.getLodId(),
                        requestMetrics.getRequestId(),
                        requestMetrics.getFirstByteTime(),
                        requestMetrics.getHeaderTime(),
                        requestMetrics.getBodyBytes(),
                        requestMetrics.getTotalCost(),
                        requestMetrics.getCostTime(),
                        requestMetrics.getElapsedTime(),
                        requestMetrics.getStatusCode(),
                        requestMetrics.getDnsTime(),
                        requestMetrics.getError() + "");

            }
        });

        boolean result = false;
        AnalyticsService service = getService(application);
        if (service != null) {
            // Listeners queued while the service was unreachable are handed to addListener and the
            // list is cleared, so this path registers each one only once.
            synchronized (pendingListeners) {
                for (StatusListener l : pendingListeners) {
                    addListener(l);
                }
                pendingListeners.clear();
            }

            try {
                // result becomes true only if neither call throws. sendProcessStart just queues
                // work on the executor, so failures of the actual send never reach this catch.
                service.initAnalytics(clazz.getName());
                sendProcessStart();
                result = true;
            } catch (Exception e) {

            }
            if (result) {
                // Activity callbacks are registered only after a successful connect.
                ActivityTracker.registerCallbacks(application);
            }
        }
        return result;
    }


    /**
     * Holds listeners that arrived while no service could be found; access is guarded by locking
     * the list itself.
     */
    private static List<StatusListener> pendingListeners = new ArrayList<StatusListener>();

    public static void addListener(StatusListener listener) {

        // The service is looked up through the stored context, so calling this before init or
        // start leaves it to the registry's handling of that context.
        AnalyticsService service = getService(getContext());
        if (service != null) {
            try {
                // If the remote call throws, the listener is neither registered nor queued.
                service.addListener(listener);
            } catch (Exception e) {

            }
        } else {
            synchronized (pendingListeners) {
                // The contains check keeps a listener from being queued twice; equality is decided
                // by the listener's equals.
                if (!pendingListeners.contains(listener)) {
                    pendingListeners.add(listener);
                }
            }
        }
    }


    private static volatile ParamsProvider paramsProvider;

    public static void setParamsProvider(ParamsProvider provider) {
        paramsProvider = provider;
    }

    /**
     * The provider's common parameters, with the event's own extras over them.
     */
    public static Bundle withCommonParams(Bundle extras) {
        // Reads the volatile field once, so a concurrent setParamsProvider cannot switch providers
        // partway through a call.
        ParamsProvider provider = paramsProvider;
        if (provider == null) {
            // With no provider, the caller's Bundle is returned as it is, including null.
            return extras;
        }
        Bundle params = new Bundle();
        provider.fillParams(params);
        if (extras != null) {
            // Extras are copied after the provider fills params, so their keys win. If the
            // provider puts "x"=1 and extras hold "x"=2, the result has "x"=2.
            params.putAll(extras);
        }
        return params;
    }

    /**
     * 上下文对象
     * @return 上下文对象
     */
    public static Context getContext() {
        return appContext;
    }


    private static void sendProcessStart() {
        final Bundle extras = new Bundle();
        // Value 4 sets the bit that LifecycleTracker.dispatch treats as a process start, and
        // "pro_s_n" is the key it reads the process name from.
        extras.putInt("a_bg_cad_key", 4);
        extras.putString("pro_s_n", ProcessName.getProcessName());
        sendBundle(extras);
    }

    /**
     * cmd is a bit mask, and dispatch tests each bit on its own: sending 1|2=3 both flushes events
     * and reports device info.
     */
    static void sendCommand(int cmd) {
        Bundle extras = new Bundle();
        extras.putInt("a_bg_cad_key", cmd);
        sendBundle(extras);
    }

    static void sendBundle(final Bundle bundle) {
        // The service is looked up and called on the executor, so callers never block on the
        // binder. RemoteException and SecurityException are swallowed; any other exception escapes
        // into the executor.
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AnalyticsService service = getService(getContext());
                    if (service != null) {
                        service.sendBundle(bundle);
                    }
                } catch (RemoteException | SecurityException e) {

                }
            }
        });
    }


    @CheckResult
    @Nullable
    public static AnalyticsService getService(Context context) {
        // May return null when the registry has no binder. The converter turns a raw binder into
        // an AnalyticsService through AnalyticsServiceStub.asInterface.
        return (AnalyticsService) CoreServiceRegistry.getService(context, "xAlex", new CoreServiceRegistry.BinderConverter() {
            @Override
            public IInterface convert(IBinder binder) {
                return asService(binder);
            }

            public AnalyticsService asService(IBinder binder) {
                return AnalyticsServiceStub.asInterface(binder);
            }
        });
    }


    public static long getLongProperty(Config config) {
        try {
            AnalyticsService service = getService(getContext());
            if (service != null) {
                // The property is addressed by the enum's ordinal, so the Config constants must be
                // declared in the same order on both sides of the service.
                return service.getLongProperty(config.ordinal());
            }
        } catch (RemoteException e) {

        }
        // Used when the service is missing or the call throws RemoteException.
        return config.getDefaultLong();
    }


    public static boolean getBooleanProperty(Config config) {
        try {
            AnalyticsService service = getService(getContext());
            if (service != null) {
                return service.getBooleanProperty(config.ordinal());
            }
        } catch (RemoteException e) {

        }
        return config.getDefaultBoolean();
    }


    public static void reportEvent(final Context context, String name) throws IllegalAccessException, InstantiationException {
        // analyticsClass is null until start has run, so a call before then fails with a
        // NullPointerException. Every call creates a new instance.
        EventReporter.sendReport(context,name,analyticsClass.newInstance());
    }

    public static boolean isEnabled() {
        try {
            AnalyticsService service = getService(getContext());
            if (service != null) {
                return service.isEnabled();
            }
        } catch (Exception e) {

        }
        // Unlike the property getters, an unreachable or failing service is treated as enabled.
        return true;
    }

    public static boolean isTracking() {
        try {
            AnalyticsService service = getService(getContext());
            if (service != null) {
                return service.isTracking();
            }
        } catch (Exception e) {

        }
        // Falls back to true in the same way as isEnabled.
        return true;
    }

    public static void setTrackingEnabled(boolean trackingEnabled) {
        try {
            AnalyticsService service = getService(getContext());
            if (service != null) {
                // If the service is unreachable or throws, the setting is silently lost; nothing
                // is queued for later.
                service.setTrackingEnabled(trackingEnabled);
            }
        } catch (Exception e) {

        }
    }
}
