// Stand-in for the measurement SDK's native display tracker (outside code): tracks a plain view from start to stop.
package com.adsdk.tracking.client.core;

import android.view.View;

final class NativeDisplayTracker extends BaseTracker implements InteractionListener {
    NativeDisplayTracker(View view) {
        super(view, true, false);
        TrackerUtil.logMessage("[SUCCESS] ", "NativeDisplayTracker created for " + getViewDescription());
    }

    @Override
    String getTrackerName() {
        return "NativeDisplayTracker";
    }

    @Override
    public void onStart() {
        onAttach();
    }

    @Override
    public void onStop() {
        onDetach();
    }

    @Override
    public void onInteraction(InteractionType type) {
        TrackerUtil.logIdMessage(3, getTrackerName(), this, "Interaction: " + type);
    }
}
