/*
 * Turns screen broadcasts into the monitor's locked flag: screen off locks, user present unlocks,
 * and screen on unlocks only when the keyguard is not restricting input. A broadcast that leaves
 * the flag unchanged does nothing. A change reaches sessions and the listener only after the
 * monitor has been enabled.
 */
package com.norlerio.avid.library.core;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenReceiver extends BroadcastReceiver {

	private ScreenStateMonitor monitor;

	ScreenReceiver(ScreenStateMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			if (monitor.screenLocked != true) {
				monitor.screenLocked = true;
				if (monitor.started) {
					monitor.notifySessions();
					if (monitor.listener != null) {
						monitor.listener.onScreenStateChanged(monitor.isScreenOn());
					}
				}
			}

		} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			if (monitor.screenLocked != false) {
				monitor.screenLocked = false;
				if (monitor.started) {
					monitor.notifySessions();
					if (monitor.listener != null) {
						monitor.listener.onScreenStateChanged(monitor.isScreenOn());
					}
				}
			}

		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			// A screen that turns on behind the lock screen stays locked until USER_PRESENT
			// arrives.
			if (keyguardManager != null && !keyguardManager.inKeyguardRestrictedInputMode()) {
				if (monitor.screenLocked != false) {
					monitor.screenLocked = false;
					if (monitor.started) {
						monitor.notifySessions();
						if (monitor.listener != null) {
							monitor.listener.onScreenStateChanged(monitor.isScreenOn());
						}
					}
				}
			}
		}
	}
}
