// Stand-in for the measurement SDK's queue cleanup (outside code): drops stale callbacks while any wait.
package com.adsdk.tracking.client.core;

final class CleanupTask implements Runnable {
    private final SessionTracker tracker;

    CleanupTask(SessionTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        try {
            SessionTracker.trimQueue();
            tracker.expiryScheduled.set(false);
            if (!SessionTracker.pendingTasks.isEmpty() && tracker.expiryScheduled.compareAndSet(false, true)) {
                tracker.handler.postDelayed(this, 60000);
            }
        } catch (Exception e) {
            ErrorReporter.logError(e);
        }
    }
}
