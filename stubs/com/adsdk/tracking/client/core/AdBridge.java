// Stand-in for the measurement SDK's JS bridge (outside code): polls the ad's WebView for its tag and sends it the view info.
package com.adsdk.tracking.client.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

final class AdBridge {
    /** Sent by MetadataUpdateTask on every tick: each bridge polls its WebView. */
    static final String ACTION_POLL = "UPDATE_METADATA";
    /** Sent when an ad is found: each bridge sends its view info. */
    static final String ACTION_SESSION = "UPDATE_SESSION";
    private static final String PROBE_JS = "(function(){return typeof window.AcmeTracker !== 'undefined';})()";
    private static MetadataQueue queue;

    int attempts;
    long lastPoll;
    private WebView webView;
    private final Context context;
    private final BaseTracker tracker;
    private final PollBroadcastReceiver pollReceiver = new PollBroadcastReceiver(this);
    private final SessionBroadcastReceiver sessionReceiver = new SessionBroadcastReceiver(this);
    private boolean running;

    AdBridge(WebView webView, BaseTracker tracker) {
        this.webView = webView;
        this.context = webView.getContext().getApplicationContext();
        this.tracker = tracker;
    }

    void start() {
        if (running || webView == null) {
            return;
        }
        running = true;
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.registerReceiver(pollReceiver, new IntentFilter(ACTION_POLL));
        manager.registerReceiver(sessionReceiver, new IntentFilter(ACTION_SESSION));
        synchronized (AdBridge.class) {
            if (queue == null) {
                queue = new MetadataQueue(context);
            }
            queue.add(this);
        }
    }

    void stop() {
        if (!running) {
            return;
        }
        running = false;
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.unregisterReceiver(pollReceiver);
        manager.unregisterReceiver(sessionReceiver);
        queue.remove(this);
    }

    void notifyAdFound() {
        lastPoll = System.currentTimeMillis();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_SESSION));
    }

    static void setAttempts(AdBridge bridge, int attempts) {
        bridge.attempts = attempts;
    }

    static void poll(AdBridge bridge) {
        if (bridge.running) {
            bridge.webView.evaluateJavascript(PROBE_JS, new JavaScriptResultCallback(bridge));
        }
    }

    static void handleSession(AdBridge bridge) {
        if (!bridge.running) {
            return;
        }
        Map<String, Object> info = new HashMap<>();
        info.put("tracker", bridge.tracker.getTrackerName());
        info.put("view", bridge.tracker.getViewDescription());
        info.put("app", new AppInfo().getPackageName());
        bridge.webView.evaluateJavascript(
                "if(window.AcmeTracker){AcmeTracker.setViewInfo(" + new JSONObject(info) + ")}", null);
    }
}
