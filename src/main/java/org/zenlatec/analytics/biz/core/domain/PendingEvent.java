package org.zenlatec.analytics.biz.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import app.storage.EventStore;
import app.upload.core.UploadRule;

import java.util.List;

/**
 * An event on its way through the core's handler, with the upload rule picked for it. It never
 * leaves the process, so it is not written to a parcel.
 */
public class PendingEvent implements Parcelable {
    private final AppEvent event;
    private final String moduleName;
    private final UploadRule rule;

    protected PendingEvent(AppEvent event, String moduleName, UploadRule rule) {
        this.event = event;
        this.moduleName = moduleName;
        this.rule = rule;
    }

    public AppEvent getEvent() {
        return event;
    }

    /** The module the event came from. */
    public String getEventName() {
        return moduleName;
    }

    public boolean isImmediate() {
        return rule.isImmediate();
    }

    /** A rule that is not enabled sends later, through a retry. */
    public boolean isDeferred() {
        return !rule.isEnabled();
    }

    public long getDelay(int pendingCount) {
        return rule.getRetryDelay(pendingCount);
    }

    public List<AppEvent> queryEvents(EventStore store, String moduleName) {
        return rule.queryEvents(store, moduleName);
    }

    public int decideUpload(List<AppEvent> events, long elapsedSinceLast, int effectiveCount, EventStore store) {
        return rule.decideUpload(events, elapsedSinceLast, effectiveCount, store);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
