/*
 * Receives interaction events, typed by InteractionType, along with start and stop notifications.
 */
package com.adsdk.tracking.client.core;

public interface InteractionListener {
    void onInteraction(InteractionType type);

    void onStart();

    void onStop();
}
