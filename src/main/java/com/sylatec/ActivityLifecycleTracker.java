/*
 * Application-wide activity callbacks that keep the reward ad cache pointed at the current
 * activity and log lifecycle analytics. Creation hands the activity to RewardAdCache and logs its
 * local class name with type onCreate; resume updates the cache and destroy clears it. A counter,
 * raised on start and lowered on stop, lets NeptuneFacade.sendActivityStart fire only when the
 * first started activity is UnityPlayerActivity.
 */
package com.sylatec;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.sylatec.reward.RewardAdCache;

import org.welmero.NeptuneFacade;

class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Raised in onActivityStarted and lowered in onActivityStopped, so it counts started
     * activities that have not yet stopped.
     */
    private int activityStartCount;

    final AppApplication application;

    ActivityLifecycleTracker(AppApplication application) {
        this.application = application;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        RewardAdCache.getInstance().setActivity(activity);

        String name = activity.getLocalClassName();

        Bundle params = new Bundle();
        params.putString("name_s", name);
        params.putString("type_s", "onCreate");
        AnalyticsUtil.logEventBeforeAgree(67240565, params);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityStartCount++;
        String name = activity.getLocalClassName();

        // True only when the count has just gone from 0 to 1 and that activity is the Unity one;
        // if another activity starts first, nothing is sent.
        if (activityStartCount == 1 && "UnityPlayerActivity".equals(name)) {
            NeptuneFacade.sendActivityStart();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        RewardAdCache.getInstance().updateActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityStartCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        RewardAdCache.getInstance().clearActivity(activity);
    }
}
