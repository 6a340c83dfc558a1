/*
 * On each broadcast, polls the bridge and then notifies it that the ad was found if its last poll
 * time is more than ten seconds old.
 */
package com.adsdk.tracking.client.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PollBroadcastReceiver extends BroadcastReceiver {
    PollBroadcastReceiver(final AdBridge adBridge) {
        bridge = adBridge;
    }

    public final void onReceive(final Context context, final Intent intent) {
        try {
            AdBridge.poll(bridge);
        } catch (Exception error) {
            ErrorReporter.logError(error);
        }

        // This check runs even if the poll threw. A lastPoll 10001 ms old notifies; one exactly
        // 10000 ms old does not.
        final long tenSeconds = 10000L;
        if ((System.currentTimeMillis() - bridge.lastPoll) > tenSeconds) {
            bridge.notifyAdFound();
        }
    }

    private AdBridge bridge;
}
