// Stand-in for the measurement SDK's queued callback (outside code): a status callback and when it was queued.
package com.adsdk.tracking.client.core;

final class TimedCallback {
    final long timestamp;
    final StatusCallback callback;

    TimedCallback(SessionTracker tracker, long timestamp, StatusCallback callback) {
        this.timestamp = timestamp;
        this.callback = callback;
    }
}
