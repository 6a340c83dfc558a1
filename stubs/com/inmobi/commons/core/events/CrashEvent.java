// Stand-in for the InMobi ad SDK's crash event (outside code): the exception to report.
package com.inmobi.commons.core.events;

public final class CrashEvent {
    public final Exception exception;

    public CrashEvent(Exception exception) {
        this.exception = exception;
    }
}
