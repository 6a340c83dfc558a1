/*
 * Gets a callback when the implementer is attached and another when it is detached.
 */
package com.adsdk.tracking.client.core;

public interface LifecycleListener {
    void onAttach();

    void onDetach();
}
