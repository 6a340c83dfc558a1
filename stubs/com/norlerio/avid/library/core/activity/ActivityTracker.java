// Stand-in for the AVID library's activity list (outside code): the activities whose views are walked, held weakly.
package com.norlerio.avid.library.core.activity;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ActivityTracker {
    private static final ActivityTracker instance = new ActivityTracker();
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static ActivityTracker getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        for (WeakReference<Activity> ref : activities) {
            if (ref.get() == activity) {
                return;
            }
        }
        activities.add(new WeakReference<>(activity));
    }

    public void clear() {
        activities.clear();
    }

    /** The decor views of the live activities; collected ones are dropped. */
    public List<View> getRootViews() {
        List<View> views = new ArrayList<>();
        for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext(); ) {
            Activity activity = it.next().get();
            if (activity == null) {
                it.remove();
            } else if (activity.getWindow() != null) {
                views.add(activity.getWindow().getDecorView());
            }
        }
        return views;
    }
}
