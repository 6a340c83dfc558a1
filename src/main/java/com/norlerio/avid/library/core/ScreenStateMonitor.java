/*
 * Singleton holding the screen-locked state that ScreenReceiver updates through the
 * package-private fields. startListening registers that receiver for screen off, screen on and
 * user present. enable marks the monitor started and pushes the current state to each session,
 * after which every change is pushed again. reset unregisters the receiver and clears all state,
 * so the screen counts as unlocked again.
 */
package com.norlerio.avid.library.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.norlerio.avid.library.core.registry.SessionRegistry;
import com.norlerio.avid.library.core.session.internal.AdSession;

/**
 * Manages tracker actions according to screen state
 */
public final class ScreenStateMonitor {

    private static ScreenStateMonitor instance = new ScreenStateMonitor();

	private Context context;
	private BroadcastReceiver receiver;

    boolean started;
    ScreenStateListener listener;
    boolean screenLocked;

	public static ScreenStateMonitor getInstance() {
        return instance;
    }

	public final void startListening(Context context) {
		// Drops a receiver registered earlier, so calling this twice leaves only one registered.
		unregisterReceiver();
		this.context = context;
		receiver = new ScreenReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		this.context.registerReceiver(receiver, filter);
	}

	public final void enable() {
		started = true;
		notifySessions();
	}

	public final void reset() {
		unregisterReceiver();
		context = null;
		started = false;
		screenLocked = false;
		listener = null;
	}

	/**
	 * Return true if the screen is on, false otherwise
	 */
	public final boolean isScreenOn() {
		// screenLocked starts false, so the screen counts as on until a SCREEN_OFF broadcast
		// arrives.
		return screenLocked != true;
	}

    /**
     * Sets the listener for screen state changes.
     *
     * @param listener the listener for a screen state change
     */
	public final void setListener(ScreenStateListener listener) {
		this.listener  = listener;
	}

	private void unregisterReceiver() {
		// After reset the context is null, so nothing is unregistered until startListening runs
		// again.
		if (context != null && receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	final void notifySessions() {
		boolean isScreenOn = !screenLocked;
		for (AdSession session : SessionRegistry.getInstance().getSessions()) {
			session.setScreenOn(isScreenOn);
		}
	}
}
