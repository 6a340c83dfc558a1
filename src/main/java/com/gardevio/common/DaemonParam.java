package com.gardevio.common;

import java.util.HashMap;

/**
 * A daemon's start options by name ("periodic" in milliseconds, "custom_id", "model_name", "call_back"); a missing
 * number reads as 0.
 */
public class DaemonParam extends HashMap<String, Object> {

    public long getLong(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public int getInt(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public String getString(String key) {
        Object value = get(key);
        return value != null ? value.toString() : null;
    }

    public Object getObject(String key) {
        return get(key);
    }
}
