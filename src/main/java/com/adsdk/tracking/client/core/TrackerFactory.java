/*
 * Creates either a working tracker or a no-op tracker, both returned as plain Object.
 */
package com.adsdk.tracking.client.core;

public interface TrackerFactory {
    Object createNoOpTracker();

    Object createTracker();
}
