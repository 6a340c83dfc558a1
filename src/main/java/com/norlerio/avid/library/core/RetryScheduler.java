package com.norlerio.avid.library.core;

import android.os.Handler;

public final class RetryScheduler {
	private AvidManager manager;
	private Handler handler;

	/**
	 * Creates a RetryScheduler that posts the manager's retry action.
	 * @param manager the manager whose retry action is scheduled
	 */
	public RetryScheduler(AvidManager manager) {
		this.manager = manager;

		handler = new Handler();
	}

	// retries after two seconds
	public final void schedule() {
		handler.postDelayed(manager.retryAction, 2000L);
	}

	/**
	 * Only the manager's retry action is removed; other callbacks on this handler stay queued.
	 */
	public final void cancel() {
		handler.removeCallbacks(manager.retryAction);
	}
}
