// Stand-in for the measurement SDK's status check (outside code): fetches the on/off JSON and applies it.
package com.adsdk.tracking.client.core;

import com.adsdk.tracking.client.core.base.util.Optional;

final class StatusCheckThread extends Thread {
    /** The status server, served by the stand-in back end; unreachable, it leaves tracking off. */
    static final String STATUS_URL = "http://measurement.appvendor.example/status.json";
    private final SessionTracker tracker;
    private final long delay;

    StatusCheckThread(SessionTracker tracker, long delay) {
        this.tracker = tracker;
        this.delay = delay;
    }

    @Override
    public void run() {
        try {
            if (delay > 0) {
                Thread.sleep(delay);
            }
            Optional body = TrackerUtil.fetchFromUrl(STATUS_URL);
            RemoteConfig config = new RemoteConfig(body.isPresent() ? (String) body.get() : null);
            tracker.paused = config.isDebug();
            tracker.dirty = config.isVerbose();
            tracker.batchSize = config.getSampleThreshold();
            tracker.status = config.getLevel();
            tracker.lastCheckTime = System.currentTimeMillis();
            if (tracker.status == ModeConstants.MODE_TWO) {
                tracker.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        TimedCallback queued;
                        while ((queued = (TimedCallback) SessionTracker.pendingTasks.poll()) != null) {
                            queued.callback.onEnabled();
                        }
                    }
                });
            }
        } catch (Exception e) {
            ErrorReporter.logError(e);
        } finally {
            tracker.checkRunning.set(false);
        }
    }
}
