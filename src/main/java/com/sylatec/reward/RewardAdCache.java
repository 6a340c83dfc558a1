package com.sylatec.reward;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps the current activity, weakly, for showing reward ads on it.
 */
public class RewardAdCache {

    private static final RewardAdCache INSTANCE = new RewardAdCache();

    private WeakReference<Activity> activity = new WeakReference<>(null);

    public static RewardAdCache getInstance() {
        return INSTANCE;
    }

    public synchronized void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public synchronized void updateActivity(Activity activity) {
        setActivity(activity);
    }

    /** Forgets the activity only when it is the one kept. */
    public synchronized void clearActivity(Activity activity) {
        if (this.activity.get() == activity) {
            this.activity = new WeakReference<>(null);
        }
    }
}
