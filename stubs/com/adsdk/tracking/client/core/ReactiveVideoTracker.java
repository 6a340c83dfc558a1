// Stand-in for the measurement SDK's video tracker (outside code): sends a video ad's ids and volume to its session page.
package com.adsdk.tracking.client.core;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

final class ReactiveVideoTracker extends VideoTracker2 implements VideoTracker {
    private final String placementId;
    private AdTracker adTracker;
    private Double volume;
    private Map adIds;
    private Integer duration;

    ReactiveVideoTracker(String placementId) {
        this.placementId = placementId;
        TrackerUtil.logMessage("[SUCCESS] ", "ReactiveVideoTracker created for " + placementId);
    }

    /** Starts tracking the ad's video view; false when there is no view. */
    @Override
    public boolean checkObstruction(Map adIds, Integer duration, View view) {
        if (view == null) {
            TrackerUtil.logMessage("[ERROR] ", "ReactiveVideoTracker not tracking, view is null");
            return false;
        }
        this.adIds = adIds;
        this.duration = duration;
        trackView(view);
        return true;
    }

    @Override
    public void setAdTracker(AdTracker adTracker) {
        this.adTracker = adTracker;
    }

    @Override
    public void setVolume(Double volume) {
        this.volume = volume;
    }

    @Override
    public void stop() {
        if (session != null) {
            new Handler(Looper.getMainLooper()).post(new TrackerShutdownTask(this));
        }
    }

    @Override
    public void trackView(View view) {
        if (session == null || session.webView == null) {
            session = new WebAdSession(view.getContext(), this, null);
        }
    }

    /** The session page has loaded: it gets the ad's ids, duration and volume. */
    @Override
    public void onStart() {
        Map<String, Object> info = new HashMap<>();
        info.put("placementId", placementId);
        info.put("adIds", adIds == null ? null : new JSONObject(adIds));
        info.put("duration", duration);
        info.put("volume", volume != null ? volume : VideoTrackerCreator.getVolumeFraction());
        session.webView.evaluateJavascript("if(window.AcmeTracker){AcmeTracker.trackVideo(" + new JSONObject(info) + ")}", null);
    }

    @Override
    public void onStop() {
        stop();
    }

    @Override
    public void onInteraction(InteractionType type) {
        TrackerUtil.logIdMessage(3, "ReactiveVideoTracker", this, "Interaction: " + type);
    }
}
