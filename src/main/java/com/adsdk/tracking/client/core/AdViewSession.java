/*
 * Display tracker whose start, stop and interaction callbacks all do nothing.
 */
package com.adsdk.tracking.client.core;

final class AdViewSession implements InteractionListener {

  @Override
  public final void onInteraction(InteractionType interactionType) {}

  @Override
  public final void onStart() {}

  @Override
  public final void onStop() {}
}
