/*
 * Holds one pluggable IEventsReporter in a static field. Code in this package checks
 * hasInitReporter before building events, and logEvent and logEventThenFlush drop events silently
 * while no reporter is set. Calling init again replaces the reporter, and calling it with null
 * disables reporting.
 */
package org.galvalor.stark.bodensee;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class StarkEventsReporter {

    /**
     * While true, every send logs its event id to logcat.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = "StarkEventsReporter";
    private static IEventsReporter mEventsReporter;

    public static synchronized void init(IEventsReporter reporter) {
        mEventsReporter = reporter;
    }

    public static boolean hasInitReporter() {
        return getReporter() != null;
    }

    private static IEventsReporter getReporter() {
        return mEventsReporter;
    }

    public static void logEvent(Context context, int eventId, Bundle bundle) {
        if (DEBUG) Log.d(TAG, "logEvent eventId = " + eventId);
        if (getReporter() != null) {
            getReporter().logEvent(context, eventId, bundle);
        }
    }

    public static void logEventThenFlush(Context context, int eventId, Bundle bundle) {
        if (DEBUG) Log.d(TAG, "logEventThenFlush eventId = " + eventId);
        if (getReporter() != null) {
            getReporter().logEventThenFlush(context, eventId, bundle);
        }
    }

    /**
     * Implemented by the host; AdShowEvent uses logEventThenFlush, and the other events use
     * logEvent.
     */
    public interface IEventsReporter {
        void logEvent(Context context, int eventId, Bundle bundle);

        void logEventThenFlush(Context context, int eventId, Bundle bundle);
    }
}
