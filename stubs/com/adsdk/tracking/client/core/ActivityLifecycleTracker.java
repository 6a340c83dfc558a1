// Stand-in for the measurement SDK's activity follower (outside code): keeps ApplicationHolder's activity state current.
package com.adsdk.tracking.client.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    /** The first started activity brings the app to the foreground, when the status is checked again if due. */
    @Override
    public void onActivityStarted(Activity activity) {
        ApplicationHolder.activityRef = new WeakReference<>(activity);
        if (ApplicationHolder.activityCount++ == 0) {
            ApplicationHolder.foregroundTracked = true;
            SessionTracker.getInstance().refreshIfExpired();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ApplicationHolder.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (ApplicationHolder.activityCount > 0 && --ApplicationHolder.activityCount == 0) {
            ApplicationHolder.foregroundTracked = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (ApplicationHolder.isCurrentActivity(activity)) {
            ApplicationHolder.activityRef = null;
        }
    }
}
