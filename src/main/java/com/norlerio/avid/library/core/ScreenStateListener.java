package com.norlerio.avid.library.core;

/**
 * This interface defines methods for callback related to screen state change.
 */
public interface ScreenStateListener {

    /**
     * Callback for screen state changes.
     *
     * @param isScreenOn is <code>true</code> if the screen is on, <code>false</code> otherwise.
     */
    void onScreenStateChanged(boolean isScreenOn);
}
