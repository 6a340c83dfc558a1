// Stand-in for the device-fingerprint SDK (cn.shuzilm), which can't be had: it keeps the key, settings, data,
// sessions and events it is given, and answers an event with what it holds.
package cn.shuzilm.core;

import android.content.Context;

import org.talmetec.bridge.EventCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Main {
    private static String key;
    private static final Map<String, String> config = new HashMap<>();
    private static final Map<String, String> data = new HashMap<>();
    private static final List<String> sessions = Collections.synchronizedList(new ArrayList<String>());
    private static final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private Main() {
    }

    public static synchronized void init(Context context, String publicKey) {
        key = publicKey;
    }

    public static synchronized void setConfig(String name, String value) {
        config.put(name, value);
    }

    /** Keeps the event with the settings and data in force, and answers with that record. */
    public static synchronized Map onEvent(Context context, String id, String label, String ext, int type,
                                           EventCallback callback) {
        if (key == null) {
            throw new IllegalStateException("init first");
        }
        Map<String, String> event = new HashMap<>(config);
        event.putAll(data);
        event.put("event", id);
        event.put("label", label);
        event.put("ext", ext);
        event.put("type", String.valueOf(type));
        events.add(event);
        return event;
    }

    /** Starts a session for the store and channel. */
    public static synchronized void go(Context context, String store, String channel) {
        if (key == null) {
            throw new IllegalStateException("init first");
        }
        sessions.add(store + "/" + channel);
    }

    /** 0 when kept, -1 for an empty name. */
    public static synchronized int setData(String name, String value) {
        if (name == null || name.isEmpty()) {
            return -1;
        }
        data.put(name, value);
        return 0;
    }

    /** What it was given, for a test or a person to read. */
    public static synchronized String key() {
        return key;
    }

    public static synchronized Map<String, String> config() {
        return new HashMap<>(config);
    }

    public static List<String> sessions() {
        return sessions;
    }

    public static List<Map<String, String>> events() {
        return events;
    }
}
