/*
 * Operations that every video tracker implementation provides: checking obstruction, attaching an
 * ad tracker, setting volume, tracking a view, and stopping.
 */
package com.adsdk.tracking.client.core;

import android.view.View;

import java.util.Map;

public interface VideoTracker {
    boolean checkObstruction(Map adIds, Integer duration, View view);

    void setAdTracker(AdTracker adTracker);

    void setVolume(Double volume);

    void stop();

    void trackView(View view);
}
