/*
 * Creates a WebAdTracker from a weakly held WebView when asked. If the view has been collected, it
 * logs an error and returns an empty Optional. The factory argument is accepted but not stored.
 */
package com.adsdk.tracking.client.core;

import android.webkit.WebView;

import com.adsdk.tracking.client.core.base.util.Optional;

import java.lang.ref.WeakReference;

final class WebTrackerProvider implements WebTrackerSource {

    WebTrackerProvider(final TrackerFactory2 webAdTrackerFactory, final WeakReference weakReference) {
        viewRef = weakReference;

    }

    public final Optional newTracker() {
        // Reading the reference once into a local keeps the view from being collected between the
        // null check and tracker construction.
        WebView view = (WebView)viewRef.get();
        if (view == null) {
            TrackerUtil.logIdMessage(3, "Factory", WebTrackerProvider.this, "Target ViewGroup is null. Not creating WebAdTracker.");
            TrackerUtil.logMessage("[ERROR] ", "WebAdTracker not created, webView is null");
            return Optional.empty();
        } else {
            // Log entries name the view by simple class name and hashCode, for example
            // WebView@12345, so different views can be told apart.
            TrackerUtil.logIdMessage(3, "Factory", WebTrackerProvider.this, "Creating WebAdTracker for " + view.getClass().getSimpleName() + "@" + view.hashCode());
            TrackerUtil.logMessage("[INFO] ", "Attempting to create WebAdTracker for " + view.getClass().getSimpleName() + "@" + view.hashCode());
            return Optional.of(new com.adsdk.tracking.client.core.WebAdTracker(view));
        }
    }

    private WeakReference viewRef;

}
