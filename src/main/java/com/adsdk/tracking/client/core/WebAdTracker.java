/*
 * A tracker for an ad shown in a WebView, built on BaseTracker. The constructor passes the WebView
 * to BaseTracker with both flags false, then initialises the WebView and logs success using the
 * base class's view description.
 */
package com.adsdk.tracking.client.core;

import android.support.annotation.Nullable;
import android.webkit.WebView;

final class WebAdTracker extends BaseTracker implements LifecycleListener {
    WebAdTracker(@Nullable WebView webView) {
        super(webView, false, false);
        TrackerUtil.logIdMessage(3, "WebAdTracker", this, "In initialization method.");
        // initWebView can only run after the super constructor has set up the base state, and the
        // success message relies on the view description that this call sets up.
        super.initWebView(webView);
        TrackerUtil.logMessage("[SUCCESS] ", "WebAdTracker created for " + getViewDescription());
    }

    @Override
    final String getTrackerName() {
        return "WebAdTracker";
    }
}
