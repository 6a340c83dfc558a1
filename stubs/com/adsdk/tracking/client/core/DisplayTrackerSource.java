// Stand-in for the measurement SDK's display tracker source (outside code): builds a native display tracker for a view.
package com.adsdk.tracking.client.core;

import android.view.View;

import com.adsdk.tracking.client.core.base.util.Optional;

import java.lang.ref.WeakReference;
import java.util.Map;

final class DisplayTrackerSource implements WebTrackerSource {
    private final WeakReference viewRef;

    DisplayTrackerSource(TrackerFactory2 factory, WeakReference viewRef, Map metadata) {
        this.viewRef = viewRef;
    }

    @Override
    public Optional newTracker() {
        View view = (View) viewRef.get();
        if (view == null) {
            TrackerUtil.logMessage("[ERROR] ", "NativeDisplayTracker not created, view is null");
            return Optional.empty();
        }
        return Optional.of(new NativeDisplayTracker(view));
    }
}
