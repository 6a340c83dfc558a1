/*
 * Implements VideoTracker with methods that do nothing. checkObstruction always returns false, so
 * callers can use it in place of a real tracker and get no effect.
 */
package com.adsdk.tracking.client.core;

import android.view.View;

import java.util.Map;

final class NoOpVideoTracker implements VideoTracker {
    @Override
    public final boolean checkObstruction(Map adIds, Integer duration, View view) {
        return false;
    }

    @Override
    public final void setAdTracker(AdTracker adTracker) {
    }

    @Override
    public final void setVolume(Double volume) {
    }

    @Override
    public final void stop() {
    }

    @Override
    public final void trackView(View view) {
    }
}
