/*
 * Downloads the script through ScriptLoader, stores the session id it yields in AvidBridge and
 * then calls the ReadyListener. A failed load schedules a retry two seconds later through
 * RetryScheduler, whose task reloads only when a network is connected. start must come before any
 * retry, because scheduleTask does nothing without a scheduler, and stop cancels retries that are
 * still pending.
 */
package com.norlerio.avid.library.core;

import android.content.Context;

public final class AvidManager implements ScriptListener {
	final static String SCRIPT_URL = "https://mobile-static.example/avid-v2.js";

	// singleton of AvidManager
	private static AvidManager instance = new AvidManager();

	Context context;
	ScriptLoader scriptLoader;
	private AvidBridge bridge = new AvidBridge(this);
	private RetryScheduler retryScheduler;
	private ReadyListener listener;

	// reloads the script when the network is available, otherwise schedules another retry
	final Runnable retryAction = new NetworkCheckTask(this);

	/**
	 * Returns an instance of AvidManager
	 */
	public static AvidManager getInstance() {
		return instance;
	}

	public final void start(Context context) {
		this.context = context;
		retryScheduler = new RetryScheduler(this);
		loadScriptIfNeeded();
	}

	public final void stop() {
		setScheduler(null);
		listener = null;
		context = null;
	}

	public final void setListener(ReadyListener listener) {
		this.listener = listener;
	}

	final void scheduleTask(boolean schedule) {
		if (retryScheduler != null) {
			if (schedule) {
				retryScheduler.schedule();
			} else {
				retryScheduler.cancel();
			}
		}
	}

	private void setScheduler(RetryScheduler scheduler) {
		// Pending retries are cancelled on the old scheduler before it is replaced.
		scheduleTask(false);
		retryScheduler = scheduler;
	}

	final void loadScriptIfNeeded() {
		// Skips when an id is already known or a load is in flight, so retries and repeated starts
		// do not create a second loader.
		if (!AvidBridge.hasSessionId() && scriptLoader == null) {
			scriptLoader = new ScriptLoader();
			scriptLoader.setListener(this);
			bridge.loadScript();
		}
	}

	@Override
	public final void onScriptLoaded(String sessionId) {
		scriptLoader = null;
		AvidBridge.setSessionId(sessionId);
		if (listener != null) {
			listener.onReady();
		}
	}

	@Override
	public final void onScriptError() {
		scriptLoader = null;
		scheduleTask(true);
	}
}
