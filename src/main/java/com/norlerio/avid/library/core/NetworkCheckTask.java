package com.norlerio.avid.library.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class NetworkCheckTask implements Runnable {
	private AvidManager manager;

	NetworkCheckTask(AvidManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		// After stop the context is null, and the task keeps rescheduling only while a scheduler
		// is set.
		if (manager.context != null) {
			NetworkInfo activeNetwork = ((ConnectivityManager) manager.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// When the network is unavailable the check is repeated after the scheduler delay
			// rather than giving up.
			if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
				// re-download the script since the network is reachable
				manager.loadScriptIfNeeded();
				return;
			}
		}
		// schedule a retry when there is no context or the network is unavailable
		manager.scheduleTask(true);
	}
}
