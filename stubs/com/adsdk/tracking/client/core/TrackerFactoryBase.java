// Stand-in for the measurement SDK's public tracker factory (outside code): the trackers a caller can ask for.
package com.adsdk.tracking.client.core;

import android.view.View;
import android.webkit.WebView;

import java.util.Map;

public abstract class TrackerFactoryBase {
    public abstract InteractionListener createDisplayTracker(View view, Map metadata);

    public abstract LifecycleListener createWebTracker(WebView webView);

    public abstract Object executeSafely(TrackerFactory factory);
}
