package org.welmero.extention;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.c.a.device.AdvertisingIdConnection;
import org.quaroro.client.Result;
import org.welmero.bean.ActivationBean;
import org.welmero.event.EventBundles;
import org.welmero.event.EventReporter;
import org.push.api.PushBridge;

public enum TaskScheduler {

    instance;

    private static final SparseArray<PeriodicTask2> tasks = new SparseArray<>();

    /**
     * All periodic tasks run one at a time on this single thread.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Screen-triggered runs are at least 3 minutes apart, unless a "start" activation arrives.
     */
    private static final long triggerIntervalMs = TimeUnit.MINUTES.toMillis(3);

    private static BroadcastReceiver screenReceiver;

    /**
     * Set elsewhere to bypass stored versions and request times in task 1001. It is cleared after
     * a successful request.
     */
    static boolean forceRun;

    public void registerScreenReceiver(Context context) {
        // The check happens outside the lock, so racing callers could each register a receiver.
        if (screenReceiver == null) {
            synchronized (TaskScheduler.class) {
                screenReceiver = new ScreenReceiver();
                IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                filter.addAction("org.welmero.act.mainactivity.start");
                filter.addAction("org.welmero.action.cloud");
                if (Build.VERSION.SDK_INT >= 33) {
                    context.registerReceiver(screenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(screenReceiver, filter);
                }
            }
        }
    }

    /**
     * A screen receiver to monitor screen status.
     */
    private static class ScreenReceiver extends BroadcastReceiver {
        private long lastMainActivityMs = 0;
        private long lastScreenTriggerMs = 0;
        private long lastEventMs = 0;
        private boolean mainActivityStarted = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                return;
            }

            PlanetNeptune neptune = PlanetNeptune.getInstance();
            if ((action.equals(Intent.ACTION_SCREEN_ON)
                    || action.equals(Intent.ACTION_SCREEN_OFF)
                    || action.equals("org.welmero.act.mainactivity.start"))
                    && neptune.shouldInitSubModules()) {
                PushBridge.configure(context, false);
            }

            if (action.equals("org.welmero.act.mainactivity.start")) {
                mainActivityStarted = true;

                // report window-id
                Task.callInBackground(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        String windowClassName = intent.getStringExtra("on_main_activity_start_window_name");
                        reportWindowStart(context, windowClassName);
                        return null;
                    }
                });

                if (neptune.shouldInitSubModules()) {
                    long now = System.currentTimeMillis();
                    long interval = now - lastMainActivityMs;
                    // Activation is scheduled at most once a minute per receiver instance, or
                    // again when the clock goes backwards.
                    if (now < lastMainActivityMs || interval >= TimeUnit.MINUTES.toMillis(1)) {
                        lastMainActivityMs = now;
                        TaskScheduler.scheduleActivation(context);
                    }
                }
            }
            handleEvent(context, intent, action);
        }

        private void handleEvent(Context context, Intent intent, String action) {
            boolean isActionStart = false;
            if (action.equals("org.welmero.action.cloud")) {
                String name = intent.getStringExtra("extra_action_name");
                if (TextUtils.isEmpty(name) || !name.equals("activation")) {
                    return;
                }
                ActivationBean bean = intent.getParcelableExtra("extra_action_data");
                // Throws if the activation bean is missing from the intent.
                isActionStart = bean.type.equals("start");
            }

            if (lastScreenTriggerMs <= 0) {
                lastScreenTriggerMs = PrefStore.getLong4(context, "pref_last_trigger_screen", -1);
            }
            // A "start" activation resets the throttle, so the due tasks run immediately.
            long t = isActionStart ? 0 : lastScreenTriggerMs;
            long now = System.currentTimeMillis();
            if (now < t
                    || (now - t) >= triggerIntervalMs) {
                lastScreenTriggerMs = now;
                PrefStore.setLong(context, "pref_last_trigger_screen", now);
                runDueTasks(context);
            }

            if (Intent.ACTION_SCREEN_ON.equals(action)
                    || Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Every screen on or off event schedules a referrer upload, whatever the throttle
                // says.
                ReferrerTracker.scheduleReferrerUpload((String) null);
            }
        }
    }

    public static synchronized void addTask(int taskId, PeriodicTask2 task) {
        tasks.put(taskId, task);
    }

    public static void runDueTasks(final Context context) {
        // preload advertisingId
        if (TextUtils.isEmpty(AdvertisingIdConnection.sAdvertisingId)) {
            Task.callInBackground(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    new AdvertisingIdConnection(context).loadAdvertisingId();
                    return null;
                }
            });
        }

        // run due tasks
        int N = tasks.size();
        // Each task is checked on the executor. A task removed before it runs is skipped in
        // runTask.
        for (int i = 0; i < N; i++) {
            final int k = tasks.keyAt(i);
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    runTask(context, k);
                }
            });
        }
    }

    private static void runTask(Context context, int taskId) {
        PeriodicTask2 task = tasks.get(taskId);
        if (task == null) {
            return;
        }
        if (task.shouldRun(context)) {
            // The run time is recorded before running, so a failing task still waits at least
            // min(interval, 30s) before retrying.
            task.recordRunTime(context);
            if (task.runTask()) {
                task.recordSuccessTime(context);
            }
        }
    }

    private static void scheduleActivation(final Context context) {
        // Checks activation 3s later. On success, pending work is cleared.
        Task.delay(3000).continueWithTask(new Continuation<Void, Task<Boolean>>() {
            @Override
            public Task<Boolean> then(Task<Void> task) {
                TaskCompletionSource<Boolean> completionSource = new TaskCompletionSource<>();
                completionSource.setResult(checkActivation(context));
                return completionSource.getTask();
            }
        }, Task.BACKGROUND_EXECUTOR)
                .onSuccessTask(new Continuation<Boolean, Task<Boolean>>() {
                    @Override
                    public Task<Boolean> then(Task<Boolean> task) {
                        TaskCompletionSource<Boolean> completionSource = new TaskCompletionSource<>();
                        Boolean result = task.getResult();
                        if (result != null && result) {
                            PlanetNeptune.getInstance().clearPending();
                        }
                        completionSource.setResult(true);
                        return completionSource.getTask();
                    }
                }, Task.BACKGROUND_EXECUTOR);
    }

    private static void reportWindowStart(Context context, String windowClassName) {
        if (TextUtils.isEmpty(windowClassName)) {
            windowClassName = context.getClass().getSimpleName();
        }
        String h = windowClassName;
        EventReporter.sendEvent(67297141, "xAlex", EventBundles.nameBundle(h), false);
    }

    private static boolean checkActivation(Context context) {
        // Once "ACT" has been stored as true, activation is never requested again. A failure
        // stores false, so it retries.
        if (PrefStore.getBoolean4(context, "ACT", false)) {
            return true;
        }

        Result result;
        result = PlanetNeptune.getInstance().activateSync("home");
        boolean ok = (result.code == 0);
        PrefStore.setBoolean(context, "ACT", ok);
        return ok;
    }
}
