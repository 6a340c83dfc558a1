package app.filter;

import android.os.Bundle;

import app.alex.EventLogger;

/**
 * Checks an event's parameters against the type their key's suffix names ("_s" string, "_l" whole
 * number, "_d" decimal). An event with a mismatch is reported and not sent.
 */
public class EventFilter {

    public static boolean accept(int eventId, Bundle extras, String module) {
        if (extras == null) {
            return true;
        }
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value == null || key == null) {
                continue;
            }
            String expected = null;
            if (key.endsWith("_s") && !(value instanceof String)) {
                expected = "_s";
            } else if (key.endsWith("_l") && !(value instanceof Long || value instanceof Integer)) {
                expected = "_l";
            } else if (key.endsWith("_d") && !(value instanceof Double || value instanceof Float)) {
                expected = "_d";
            }
            if (expected != null) {
                EventLogger.reportCheckResult(String.valueOf(eventId), key, "type",
                        value.getClass().getSimpleName(), expected);
                return false;
            }
        }
        return true;
    }
}
