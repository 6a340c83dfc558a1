/*
 * Factory whose trackers do nothing: each call builds a fresh AdViewSession or WebViewSession with
 * empty callbacks, and executeSafely ignores its argument and returns null.
 */
package com.adsdk.tracking.client.core;

import android.view.View;
import android.webkit.WebView;

import java.util.Map;

public final class AdViewFactory extends TrackerFactoryBase {

  @Override
  public final InteractionListener createDisplayTracker(View view, Map map) {
    return new AdViewSession();
  }

  @Override
  public final LifecycleListener createWebTracker(WebView view) {
    return new WebViewSession();
  }

  @Override
  public final Object executeSafely(TrackerFactory trackerFactor) {
    return null;
  }
}
