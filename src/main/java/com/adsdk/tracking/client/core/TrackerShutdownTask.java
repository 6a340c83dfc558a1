/*
 * Tears down a video tracker's session: it drops the listener, destroys the WebView and clears the
 * reference, logging any Exception.
 */
package com.adsdk.tracking.client.core;

final class TrackerShutdownTask implements Runnable {
    TrackerShutdownTask(final VideoTracker2 videoTracker) {
        this.videoTracker = videoTracker;
    }

    public final void run() {
        try {
            TrackerUtil.logIdMessage(3, "BaseVideoTracker", TrackerShutdownTask.this, "Shutting down.");
            final WebAdSession session = videoTracker.session;
            session.listener = null;
            session.webView.destroy();
            // A second run therefore hits a NullPointerException on destroy, which the catch only
            // logs.
            session.webView = null;
        } catch (Exception error) {
            ErrorReporter.logError(error);
        }
    }

    private VideoTracker2 videoTracker;
}
