package org.hera.crash;

import android.os.Bundle;

/**
 * Receives the crash reporter's events; the app hands them on to its analytics.
 */
public interface EventLogger {
    void logEvent(int eventId, String tag, Bundle params);
}
