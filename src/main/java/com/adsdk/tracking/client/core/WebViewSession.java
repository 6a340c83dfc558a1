/*
 * Web view tracker whose attach and detach callbacks do nothing.
 */
package com.adsdk.tracking.client.core;

final class WebViewSession implements LifecycleListener {

  @Override
  public final void onAttach() {}

  @Override
  public final void onDetach() {}
}
