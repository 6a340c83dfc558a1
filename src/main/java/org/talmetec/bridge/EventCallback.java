package org.talmetec.bridge;

/**
 * What the game hands to {@link ShuzilmTracker#onEvent} for the fingerprint SDK's answer to an event.
 */
public interface EventCallback {
}
