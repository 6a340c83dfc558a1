package org.welmero.extention;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.ArrayMap;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.config.ConfigAccess;
import app.config.ConfigPrefs;
import app.referrer.InstallReferrerClient;
import org.common.base.device.PackageChecker;
import org.c.a.device.RandomDelay;
import org.bridevo.prefs.DeviceInfo;
import org.bridevo.prefs.PrefsValues;
import org.quaroro.client.ResponseCallback;
import org.quaroro.client.Result;
import org.welmero.bean.ActivationBean;
import org.welmero.bean.BaseModuleBean;
import org.welmero.config.ConfigAccessor;
import org.welmero.download.DownloadManager;
import org.welmero.event.EventBundles;
import org.welmero.event.EventReporter;
import org.welmero.storage.UpdateRecordStore;

/**
 * Manages module names and handlers.
 */
class ModuleManager {

    private static ModuleManager instance;

    private static boolean initialRunDone;
    private static boolean periodicFirstRun;

    /**
     * Lower-cased module names, seeded with four defaults; every access after construction locks
     * on this set.
     */
    private final Set<String> moduleNames;
    /**
     * Maps each key reported by a handler to that handler, filled on a background thread by
     * initHandlers.
     */
    private final Map<String, ConfigAccessor> moduleHandlers;

    private ModuleManager() {
        moduleNames = new HashSet<>(10);
        moduleHandlers = new ArrayMap<>(10);
        moduleNames.add("core");
        moduleNames.add("main");
        moduleNames.add("ads");
        moduleNames.add("x_neptune");
    }

    public static ModuleManager getInstance() {
        if (instance == null) {
            // Double-checked lazy init that locks on PlanetNeptune.class; the field is not
            // volatile.
            synchronized (PlanetNeptune.class) {
                if (instance == null) {
                    instance = new ModuleManager();
                }
            }
        }
        return instance;
    }

    private static void clearExpiredFiles(Context context) {
        long t = PrefStore.getLong4(context, "pref_file_expired_time", 0L);
        // Runs at most once a day; the timestamp is written only when a downloader exists, so
        // without one the check repeats on every start.
        if (System.currentTimeMillis() - t > TimeUnit.DAYS.toMillis(1)) {
            DownloadManager manager = PlanetNeptune.getInstance().getConfig().getDownloader();
            if (manager != null) {
                manager.clearUnUsedFiles(context);
                PrefStore.setLong(context, "pref_file_expired_time", System.currentTimeMillis());
            }
        }
    }

    /**
     * Registers the periodic tasks and the screen receiver first, then defers upgrade reporting
     * and other setup by 1s and activation by 2s.
     */
    static void start(final Context context) {
        registerTasks(context);
        TaskScheduler.instance.registerScreenReceiver(context);
        final int version = PackageChecker.getVersionCode(context);
        InstallVersionTracker.checkVersion(context, version);
        // These steps run on the background executor, so they stay off the calling thread.
        Task.delay(1000).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                InstallVersionTracker.migrateChannel(context);
                reportUpgrade(context, version);
                com.extra.ExtraInitializer.init(context);
                clearExpiredFiles(context);
                InstallReferrerClient.start(context);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
        if (PlanetNeptune.getInstance().shouldInitSubModules()) {
            // No executor is given here, so the continuation runs on the default executor used by
            // this task library.
            Task.delay(2000).continueWith(new Continuation<Void, Void>() {
                @Override
                public Void then(Task<Void> task) {
                    activateOnVersionChange(context, version);
                    return null;
                }
            });
        }
    }

    /**
     * Sends an upgrade event only when an update record exists, its version is positive and not
     * newer than the installed one, and the install happened within the last hour.
     */
    private static void reportUpgrade(Context context, int newVersion) {
        String pkg = context.getPackageName();
        int flags = UpdateRecordStore.getFlags(context, pkg);
        // A flag value of -1 means no update record exists, so the record is left alone.
        if (flags == -1) {
            return;
        }
        int oldVersion = UpdateRecordStore.getVersionCode(context, pkg);
        if (oldVersion <= 0 || newVersion < oldVersion) {
            return;
        }

        // The app was updated to at least the recorded version; report it if the update is recent.
        String mainChannel = DeviceInfo.getChannel(context);
        String installer = context.getPackageManager().getInstallerPackageName(pkg);
        long installTime = PackageChecker.getInstallTime(context, pkg);
        // TimeUnit.DAYS.toMillis(1) / 24 is one hour, which is 3,600,000 ms.
        boolean upgradeApk = (System.currentTimeMillis() - installTime) <= TimeUnit.DAYS.toMillis(1) / 24;
        if (upgradeApk) {
            EventReporter.sendEvent(67285109, EventBundles.updateBundle("user_upgrade", mainChannel, installer,
                    PlanetNeptune.getLastUpdateVersion(context), newVersion, pkg),
                    false);
        } else {
            // The record is removed on both paths, so each update is reported at most once.
            UpdateRecordStore.removeAppInfo(context, pkg);
            return;
        }

        UpdateRecordStore.removeAppInfo(context, pkg);
    }

    private static void registerTasks(final Context context) {
        // Task 1001 requests modules whose own refresh interval has passed, and is itself checked
        // every 1800s.
        TaskScheduler.addTask(1001, new PeriodicTask2(1001) {
            @Override
            public boolean runTask() {
                ModuleManager manager = ModuleManager.getInstance();
                List<String> moduleNames = manager.getModuleNames();
                List<BaseModuleBean> beans = new ArrayList<>();
                for (String name : moduleNames) {
                    ConfigAccessor accessor = manager.getHandler(name);
                    // The defaults are an interval of 3600s and version 0 when a module has no
                    // handler, and stored prefs can override both.
                    int interval = 3600, version = 0;
                    if (accessor != null) {
                        interval = accessor.getInt(name);
                        version = accessor.getLength(name);
                    }
                    interval = ConfigPrefs.getIntValue(context, name, interval);
                    // Under forceRun the handler's version is sent as is, ignoring the stored
                    // version code.
                    long ver = TaskScheduler.forceRun ? version
                            : ConfigPrefs.getVersionCode((Context) context, name, version);
                    // A last time of 0 makes every module due on the first run and on a forced
                    // run.
                    long last = (initialRunDone && !TaskScheduler.forceRun) ? ConfigPrefs.getLastRequestTime(context, name) : 0;
                    // A last request time in the future, for example after a clock change, also
                    // counts as due.
                    if ((System.currentTimeMillis() < last)
                            || (System.currentTimeMillis() - last) > interval * 1000) {
                        beans.add(new BaseModuleBean(name, ver, interval));
                    }
                }
                if (beans.isEmpty()) {
                    return false;
                }
                // The first run skips the random delay on a fresh install. Later runs always
                // spread requests with a random sleep.
                if (!initialRunDone) {
                    if (!InstallVersionTracker.firstRun) {
                        RandomDelay.sleepRandomDelay();
                    }
                    initialRunDone = true;
                } else {
                    RandomDelay.sleepRandomDelay();
                }
                Result result = PlanetNeptune.getInstance().requestModuleUpdate(beans);
                boolean ok = isAcceptableResult(result);
                // Request times are written only on success, so failed modules stay due on the
                // next run.
                if (ok) {
                    long t = System.currentTimeMillis();
                    SharedPreferences.Editor editor = ConfigPrefs.getPrefs(context).edit();
                    for (BaseModuleBean bean : beans) {
                        ConfigPrefs.putLastRequestTime(editor, bean.name, t);
                    }
                    editor.apply();
                    TaskScheduler.forceRun = false;
                }
                return ok;
            }

            @Override
            public boolean isAvailable() {
                return PlanetNeptune.getInstance().getConfig().isBackupEnabled()
                        && !TextUtils.isEmpty(DeviceInfo.getDeviceId(context))
                        && !ConfigAccess.getInstance().isSyncing();
            }

            @Override
            public long getIntervalSeconds() {
                return 1800;
            }
        });

        // Task 1002 requests an update after a sleep of 1s plus a random delay, skipping the
        // random part on the very first run of a fresh install.
        TaskScheduler.addTask(1002, new PeriodicTask2(1002) {
            @Override
            public boolean runTask() {
                long time;
                if (!periodicFirstRun) {
                    if (InstallVersionTracker.firstRun) {
                        time = 1000;
                    } else {
                        time = (1000 + RandomDelay.getRandomDelay());
                    }
                    periodicFirstRun = true;
                } else {
                    time = 1000 + RandomDelay.getRandomDelay();
                }
                try {
                    Thread.sleep(time);
                } catch (InterruptedException ignored) {
                }
                return isAcceptableResult(PlanetNeptune.getInstance().checkUpdate("auto"));
            }

            @Override
            public boolean isAvailable() {
                String did = DeviceInfo.getDeviceId(context);
                return !TextUtils.isEmpty(did);
            }

            @Override
            public long getIntervalSeconds() {
                long interval = PrefsValues.getInt(context, "neptune", "up_intv", 3600);
                // An interval above one day falls back to one hour, not to one day. For example,
                // 90000s becomes 3600s.
                if (interval > TimeUnit.DAYS.toSeconds(1)) {
                    interval = TimeUnit.HOURS.toSeconds(1);
                }
                return interval;
            }
        });

        // Runs the due tasks at once, without waiting for a screen event.
        TaskScheduler.runDueTasks(context);
    }

    /**
     * Activates only when the stored version differs from the given one, and stores the version
     * only on response code 0, so a failure retries on the next call.
     */
    static void activateOnVersionChange(Context context, int version) {
        int currentVersion = PrefsValues.getInt(context, "neptune", "v", 0);
        if (version != currentVersion) {
            PlanetNeptune.getInstance().activate("start", null, new ResponseCallback<ActivationBean>() {
                @Override
                public void onResult(Result<ActivationBean> response) {
                    if (response.code == 0) {
                        PrefsValues.putInt(context, "neptune", "v", version);
                    }
                }

                @Override
                public void onError(Exception e) {
                }
            });
        } else {
            // When the version is unchanged, a referrer upload is scheduled instead.
            ReferrerTracker.scheduleReferrerUpload((String) null);
        }
    }

    // Treats response codes 0 and -4 as success.
    private static boolean isAcceptableResult(Result result) {
        return result.code == -4 || result.code == 0;
    }

    private List<String> getModuleNames() {
        synchronized (moduleNames) {
            // Returns a copy, so callers can iterate while other threads add or remove names.
            return new ArrayList<>(moduleNames);
        }
    }

    /**
     * Empty names are dropped and the rest are lower-cased with Locale.US, matching how
     * initHandlers stores them.
     */
    void addModules(List<String> modules) {
        List<String> lowerCase = new ArrayList<>();
        for (String s : modules) {
            if (!TextUtils.isEmpty(s)) {
                lowerCase.add(s.toLowerCase(Locale.US));
            }
        }
        synchronized (moduleNames) {
            moduleNames.addAll(lowerCase);
        }
    }

    void removeModule(String m) {
        // Throws on a null name. The lookup lower-cases to match the stored form.
        String name = m.toLowerCase(Locale.US);
        synchronized (moduleNames) {
            moduleNames.remove(name);
        }
    }

    /**
     * Handler class names that do not resolve or do not implement ConfigAccessor are skipped
     * without error. Instances are created later on a background thread.
     */
    void registerHandlers(List<String> handlers) {
        if (handlers == null) {
            return;
        }

        final Set<Class<ConfigAccessor>> classes = new HashSet<>(4);
        for (String handler : handlers) {
            if (TextUtils.isEmpty(handler)) {
                continue;
            }

            try {
                Class<?> clz = Class.forName(handler);
                if (ConfigAccessor.class.isAssignableFrom(clz)) {
                    //noinspection unchecked
                    classes.add((Class<ConfigAccessor>) clz);
                }
            } catch (ClassNotFoundException ignored) {
            }
        }

        Task.BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                initHandlers(PlanetNeptune.getAppContext(), classes);
                classes.clear();
            }
        });
    }

    private ConfigAccessor getHandler(String module) {
        synchronized (moduleHandlers) {
            return moduleHandlers.get(module);
        }
    }

    private void initHandlers(Context context, Set<Class<ConfigAccessor>> handlers) {
        for (Class<ConfigAccessor> clazz : handlers) {
            if (clazz == null) {
                continue;
            }
            ConfigAccessor handler = null;
            try {
                handler = clazz.newInstance();
            } catch (InstantiationException | IllegalAccessException ignored) {
            }
            if (handler == null)
                continue;
            ConfigAccess.getInstance().sync(context, handler);
            String[] keys = handler.getKeys();

            synchronized (moduleNames) {
                for (String n : keys) {
                    if (!TextUtils.isEmpty(n)) {
                        moduleNames.add(n.toLowerCase(Locale.US));
                    }
                }
            }

            synchronized (moduleHandlers) {
                for (String key : keys) {
                    // Keys are stored in their original case while moduleNames holds the
                    // lower-cased form, so getHandler only finds keys that are already lower case.
                    moduleHandlers.put(key, handler);
                }
            }
        }
    }
}
