// Stand-in for the InMobi ad SDK's per-format refill dispatcher (outside code): queues refill messages by format.
package com.inmobi.ads;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

final class AdRequestDispatcher {
    private static final Map<String, AdRequestDispatcher> dispatchers = new ConcurrentHashMap<>();
    final ConcurrentLinkedQueue<AdRequestMessage> pending = new ConcurrentLinkedQueue<>();

    /** The ad unit id that keys a placement's cache, from the request extras. */
    static String resolveKey(Map extras) {
        Object key = extras == null ? null : extras.get("adUnitId");
        return key == null ? null : key.toString();
    }

    /** One dispatcher per ad format; null for no format. */
    static AdRequestDispatcher forFormat(String format) {
        if (format == null) {
            return null;
        }
        AdRequestDispatcher dispatcher = dispatchers.get(format);
        if (dispatcher == null) {
            dispatchers.put(format, dispatcher = new AdRequestDispatcher());
        }
        return dispatcher;
    }

    void dispatch(AdRequestMessage message) {
        pending.add(message);
    }
}
