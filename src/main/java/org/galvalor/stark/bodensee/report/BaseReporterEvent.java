/*
 * Base for all report events. It carries the event id, the bundle the with* builders fill, and a
 * track key used to look up cached ads. report runs prepare, send and finish in that order, and
 * does nothing if no reporter is installed. Subclasses override these hooks to add data, change
 * how the event is sent, or clean up afterwards.
 */
package org.galvalor.stark.bodensee.report;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.Serializable;

import org.galvalor.stark.bodensee.StarkEventsReporter;

public class BaseReporterEvent implements Serializable {
    private static final String TAG = "BaseReporterEvent";
    protected Bundle bundle;//init check null
    protected int eventId;
    public String trackKey;

    /**
     * An empty track key makes AdFillEvent.prepare skip the cache lookup and makes
     * AdShowEvent.finish's removal a no-op.
     */
    public BaseReporterEvent(int eventId) {
        this("", eventId);
    }

    public BaseReporterEvent(String trackKey, int eventId) {
        this(trackKey, eventId, null);
    }

    public BaseReporterEvent(String trackKey, int eventId, Bundle bundle) {
        this.trackKey = trackKey;
        this.eventId = eventId;
        // A null bundle is replaced, so the with* builders can write to it without checks.
        this.bundle = bundle != null ? bundle : new Bundle();
    }

    /**
     * prepare runs before send so added fields reach the reporter, and finish runs after send. The
     * last log line records how long the whole report took.
     */
    public void report(Context context) {
        long millis = System.currentTimeMillis();
        if (!StarkEventsReporter.hasInitReporter()) return;
        prepare();
        Log.d(TAG, "report logEvent eventId = " + eventId + " ; bundle = " + bundle);
        send(context);
        finish();
        Log.d(TAG, "method report use timeMillis = " + (System.currentTimeMillis() - millis));
    }

    protected void send(Context context) {
        StarkEventsReporter.logEvent(context, eventId, bundle);
    }

    protected void prepare() {

    }

    protected void finish() {

    }

}
