/*
 * Passes each broadcast to AdBridge.handleSession for its bridge, logging any Exception so it does
 * not escape onReceive.
 */
package com.adsdk.tracking.client.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SessionBroadcastReceiver extends BroadcastReceiver {
    SessionBroadcastReceiver(final AdBridge adBridge) {
        bridge = adBridge;
    }

    public final void onReceive(final Context context, final Intent intent) {
        try {
            AdBridge.handleSession(bridge);
        } catch (Exception error) {
            ErrorReporter.logError(error);
        }
    }

    private AdBridge bridge;
}
