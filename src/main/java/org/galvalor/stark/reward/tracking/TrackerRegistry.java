/*
 * Holds the single static TrackListener that AdEventsTracker reads before each event; until init
 * or setListener stores one, tracking calls do nothing.
 */
package org.galvalor.stark.reward.tracking;

import android.content.Context;
import android.os.Bundle;

public class TrackerRegistry {
    private static TrackListener listener;

    public interface TrackListener {
        void sendEvent(Context context, int eventId, Bundle bundle);

        void sendClickEvent(Context context, int eventId, Bundle bundle);
    }

    /**
     * The context is not stored, and a later call replaces the listener.
     */
    public synchronized static void setListener(Context context, TrackListener listener) {
        TrackerRegistry.listener = listener;
    }

    public static void init(Context context, TrackListener listener) {
        setListener(context, listener);
    }

    public static TrackListener getListener() {
        return TrackerRegistry.listener;
    }

}
