package com.norlerio.avid.library.core;

/**
 * Implemented by the manager to learn whether the script download succeeded or needs to be
 * retried.
 */
public interface ScriptListener {
    /**
     * Called when the script has been loaded successfully.
     *
     * @param sessionId the value received for the loaded script.
     */
    public void onScriptLoaded(String sessionId);

    /**
     * Called when loading the script fails.
     */
    public void onScriptError();
}
