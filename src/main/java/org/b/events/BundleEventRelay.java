/*
 * Forwards an event id and its Bundle to the single static BundleListener, on the caller's thread.
 * When no listener is set, dispatchEvent drops the event silently.
 */
package org.b.events;

import android.os.Bundle;

import java.util.HashMap;

import org.b.events.listener.BundleListener;

public class BundleEventRelay {
    private static BundleListener listener;
    private static HashMap<String, Object> extras;

    static {
        BundleEventRelay.extras = new HashMap<String, Object>();
    }

    public BundleEventRelay() {
        super();
    }

    public static void dispatchEvent(int event, Bundle data) {
        if(BundleEventRelay.listener != null) {
            BundleEventRelay.listener.onEvent(event, data);
        }
    }
}
