/*
 * Exception type for failed setup, plus a helper that logs a stack trace only while the session
 * tracker singleton's paused flag is set.
 */
package com.adsdk.tracking.client.core;

import android.util.Log;

final class ErrorReporter extends Exception {
    static void logError(final Exception error) {
        final boolean debugEnabled = SessionTracker.getInstance().paused;

        if (debugEnabled) {
            Log.e("MoatException", Log.getStackTraceString(error));
        }
    }
}
