/*
 * Interprets each string a JavaScript evaluation hands back to the bridge, counting consecutive
 * misses in the bridge's attempts field. A null, "null" or "false" result is a miss. A "true"
 * result reports the ad as found only if misses came before it, and then resets the counter.
 */
package com.adsdk.tracking.client.core;

import android.webkit.ValueCallback;

final class JavaScriptResultCallback implements ValueCallback {
    JavaScriptResultCallback(final AdBridge adBridge) {
        bridge = adBridge;
    }

    public final void onReceiveValue(final Object resultObject) {
        final String result = (String)resultObject;
        if (result == null || result.equalsIgnoreCase("null") || result.equalsIgnoreCase("false")) {
            TrackerUtil.logIdMessage(3, "JavaScriptBridge", bridge, "Received value is:" + (result == null ? "null" : "(String)" + result));
            // The check runs before the increment, so from zero the bridge is stopped on the 51st
            // consecutive miss, when the counter already reads 50.
            if (bridge.attempts >= 50) {
                bridge.stop();
            }

            bridge.attempts += 1;
            return;
        }

        if (result.equalsIgnoreCase("true")) {
            // Repeated "true" results with the counter already at zero do not notify again.
            if (bridge.attempts != 0) {
                TrackerUtil.logIdMessage(3, "JavaScriptBridge", bridge, "Javascript has found ad");
                bridge.notifyAdFound();
            }
            AdBridge.setAttempts(bridge, 0);
        } else {
            TrackerUtil.logIdMessage(3, "JavaScriptBridge", bridge, "Received unusual value from Javascript:" + result);
        }
    }

    private AdBridge bridge;
}
