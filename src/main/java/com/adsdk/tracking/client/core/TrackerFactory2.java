/*
 * Creates tracker objects once the core singleton is started. The web and display creators wrap a
 * weakly held view in a source object and return a proxy for the listener interface. If that
 * fails, they return a WebViewSession or AdViewSession so callers always get a usable object.
 * executeSafely gives the same fallback for any TrackerFactory block.
 */
package com.adsdk.tracking.client.core;

import android.view.View;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.Map;

final class TrackerFactory2 extends TrackerFactoryBase {
    /**
     * Construction is refused until the core singleton is started, so it must be started first;
     * the thrown ErrorReporter carries no message.
     */
    TrackerFactory2() throws ErrorReporter {
        if (!((MoatCore)MoatCore.getInstance()).isStarted()) {
            TrackerUtil.logIdMessage(3, "Factory", this, "Failed to initialize MoatFactory. Please check that you've initialized the Moat SDK correctly.");
            TrackerUtil.logMessage("[ERROR] ", "Failed to initialize MoatFactory, SDK was not started");
            throw new ErrorReporter();
        }
    }

    public final LifecycleListener createWebTracker(final WebView webView) {
        try {
            // A WeakReference means the factory does not keep the WebView reachable; the provider
            // checks for a cleared reference later.
            final WebTrackerProvider webTrackerProvider = new WebTrackerProvider(TrackerFactory2.this, new WeakReference(webView));
            return (LifecycleListener)TrackerProxy.create(webTrackerProvider, LifecycleListener.class);
        } catch (Exception error) {
            ErrorReporter.logError(error);
            return new WebViewSession();
        }
    }

    public final InteractionListener createDisplayTracker(final View view, final Map metadata) {
        try {
            final DisplayTrackerSource displayTrackerSource = new DisplayTrackerSource(TrackerFactory2.this, new WeakReference(view), metadata);
            return (InteractionListener)TrackerProxy.create(displayTrackerSource, InteractionListener.class);
        } catch (Exception error) {
            ErrorReporter.logError(error);
            return new AdViewSession();
        }
    }

    /**
     * Any Exception from createTracker is logged, and the block's createNoOpTracker result is
     * returned instead.
     */
    public final Object executeSafely(final TrackerFactory trackerFactoryBlock) {
        try {
            return trackerFactoryBlock.createTracker();
        } catch (Exception e) {
            ErrorReporter.logError(e);
            return trackerFactoryBlock.createNoOpTracker();
        }
    }
}
