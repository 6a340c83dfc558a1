/*
 * Makes video trackers for one placement id. createTracker passes a VideoTrackerCreator for this
 * factory to TrackerProxy.create along with the VideoTracker interface, and createNoOpTracker
 * returns a NoOpVideoTracker.
 */
package com.adsdk.tracking.client.core;

public final class VideoTrackerFactory implements TrackerFactory {
    final String placementId;

    @Override
    public final Object createNoOpTracker() {
        return new NoOpVideoTracker();
    }

    @Override
    public final Object createTracker() {
        return (VideoTracker) TrackerProxy.create(new VideoTrackerCreator(this), VideoTracker.class);
    }

    public VideoTrackerFactory(String placementId) {
        this.placementId = placementId;
    }
}
