/*
 * Provides video trackers for a placement: newTracker builds a ReactiveVideoTracker with the
 * factory's placementId. It also holds static helpers for the device music volume, the shared
 * session id, the registry's context, and fetching the ad id in the background.
 */
package com.adsdk.tracking.client.core;

import android.content.Context;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.support.annotation.FloatRange;

import com.adsdk.tracking.client.core.base.util.Optional;

class VideoTrackerCreator implements WebTrackerSource {
    /**
     * A static field, so all instances share it. getSessionId returns it as it stands.
     */
    static String sessionId;
    private VideoTrackerFactory factory;

    /**
     * Returns the current music-stream volume (stream 3, STREAM_MUSIC) divided by the maximum. For
     * example, 7 of 15 gives about 0.467. Any exception is reported and gives 0.0.
     */
    @FloatRange(from = 0.0D, to = 1.0D)
    static double getVolumeFraction() {
        int currentVolume;
        int maxVolume;
        try {
            AudioManager audioManager = (AudioManager) ApplicationHolder.getApplication().getSystemService("audio");
            currentVolume = getCurrentVolume();
            maxVolume = audioManager.getStreamMaxVolume(3);
        } catch (Exception e) {
            ErrorReporter.logError(e);
            return 0.0D;
        }
        return (double) currentVolume / maxVolume;
    }

    /**
     * Has its own catch, so a failure here gives a current volume of 0 even when the maximum can
     * still be read.
     */
    private static int getCurrentVolume() {
        try {
            return ((AudioManager) ApplicationHolder.getApplication().getSystemService("audio")).getStreamVolume(3);
        } catch (Exception e) {
            ErrorReporter.logError(e);
            return 0;
        }
    }

    /**
     * Runs an AdIdFetcher for the context on AsyncTask's default executor. A failure to schedule
     * it is reported instead of being thrown.
     */
    static void runAsync(Context context) {
        try {
            AsyncTask.execute(new AdIdFetcher(context));
        } catch (Exception e) {
            ErrorReporter.logError(e);
        }
    }

    static String getSessionId() {
        return sessionId;
    }

    /**
     * Reads whatever context is held by the contextRef of the registry's core instance.
     */
    static Context getContext() {
        return (Context) ((MoatCore) ComponentRegistry.getInstance()).contextRef.get();
    }

    VideoTrackerCreator(VideoTrackerFactory factory) {
        this.factory = factory;
    }

    /**
     * The result is always present. A log line is written first, and the tracker is built from the
     * placementId of the factory that created this object.
     */
    @Override
    public final Optional newTracker() {
        TrackerUtil.logMessage("[INFO] ", "Attempting to create ReactiveVideoTracker");
        return Optional.of(new ReactiveVideoTracker(this.factory.placementId));
    }
}
