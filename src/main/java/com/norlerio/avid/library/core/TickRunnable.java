package com.norlerio.avid.library.core;

final class TickRunnable implements Runnable {
	@Override
	public final void run() {
		// loop if view tracker hasn't been stopped
		if (ViewTracker.tickHandler != null) {
			// Tracking runs as a handler message, not directly in this runnable.
			ViewTracker.tickHandler.sendEmptyMessage(0);
			ViewTracker.tickHandler.postDelayed(ViewTracker.tickRunnable, 200L);
		}
	}
}
