/*
 * Holds one ad network's setup: its custom event type, priority, timeout, options and an extras
 * map. getExtras returns the live internal map, so callers such as BatchNativeAdsLoader write
 * request data straight into it.
 */
package org.galvalor.stark.nativeads;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class NativeBundle {
    /**
     * The constructor copies entries from the caller's map into this one, so later changes to the
     * caller's map are not seen here.
     */
    private Map<String, Object> extras = new HashMap<>();
    private NativeAdOptions options = new NativeAdOptions.Builder().build();

    private CustomEventType type;

    /**
     * Stays 0 unless set directly or supplied through the timeout extra.
     */
    private long timeout;

    public void setOptions(NativeAdOptions options) {
        this.options = options;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getTimeout() {
        return this.timeout;
    }

    public void setPriority(float priority) {
        this.priority = priority;
    }

    public float getPriority() {
        return priority;
    }

    public NativeBundle() {}

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    private float priority;

    public CustomEventType getType() {
        return type;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public NativeBundle(CustomEventType type, float priority, Map<String, Object> mExtras, NativeAdOptions options) {
        this.type = type;

        extras.clear();
        extras.putAll(mExtras);
        setPriority(priority);
        if (this.options != null) {
            this.options = options;
        }
        // The extra must be stored as a Long; an Integer value throws ClassCastException, and a
        // null value fails when unboxed.
        if (extras.containsKey("native_timeout_duration")) {
            setTimeout((Long) extras.get("native_timeout_duration"));
        }
    }

    public NativeBundle(CustomEventType type, float priority, Map<String, Object> mExtras) {
        this(type, priority, mExtras, null);
    }

    @Override
    public String toString() {
        // Only logs the type and extras size; the returned string is Object's default.
        Log.i("NativeBundle", "mSupportAdsType = " + type + "__mExtras Size = " + extras.size());
        return super.toString();
    }
}
