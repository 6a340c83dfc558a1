// Stand-in for the measurement SDK's base tracker (outside code): a tracked view and, for a WebView, its JS bridge.
package com.adsdk.tracking.client.core;

import android.view.View;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

abstract class BaseTracker {
    private final WeakReference<View> viewRef;
    private AdBridge bridge;
    private boolean tracking;

    /** The two flags tell a native or a video tracker from a web one; the stand-in tracks them alike. */
    BaseTracker(View view, boolean isNative, boolean isVideo) {
        this.viewRef = new WeakReference<>(view);
    }

    void initWebView(WebView webView) {
        if (webView == null) {
            throw new IllegalArgumentException("WebView is null");
        }
        bridge = new AdBridge(webView, this);
    }

    String getViewDescription() {
        View view = viewRef.get();
        return view == null ? "null" : view.getClass().getSimpleName() + "@" + view.hashCode();
    }

    abstract String getTrackerName();

    public void onAttach() {
        if (tracking) {
            return;
        }
        tracking = true;
        if (bridge != null) {
            bridge.start();
        }
        TrackerUtil.logMessage("[SUCCESS] ", getTrackerName() + " started tracking " + getViewDescription());
    }

    public void onDetach() {
        if (!tracking) {
            return;
        }
        tracking = false;
        if (bridge != null) {
            bridge.stop();
        }
        TrackerUtil.logMessage("[INFO] ", getTrackerName() + " stopped tracking " + getViewDescription());
    }
}
