/*
 * Runs one view tracking pass for each message delivered to it.
 */
package com.norlerio.avid.library.core;

import android.os.Handler;
import android.os.Message;

final class TickHandler extends Handler {
	@Override
	public final void handleMessage(Message m) {
		super.handleMessage(m);
		ViewTracker.getInstance().runTrackingPass();
	}
}
