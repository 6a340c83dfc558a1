/*
 * Keeps uptime stamps in a process-wide singleton as a two-level map: outer key (callers pass a
 * session id), then stage name, then SystemClock.uptimeMillis. Report events mark a stage when
 * something happens, read elapsedTime between two stages, and clear stages they no longer need, so
 * entries do not pile up. Int stages become strings. The suffix overloads append the suffix to
 * each stage, so one stage number is tracked separately per suffix; callers pass
 * sourceId+placementId. All map access locks EventTimer.class, the same lock getInstance uses.
 */
package org.galvalor.stark.bodensee;

import android.os.SystemClock;

import java.util.HashMap;

public class EventTimer {

    private HashMap<String, HashMap<String, Long>> timestamps;
    private static EventTimer instance;

    private EventTimer() {
        timestamps = new HashMap<>();
    }

    /**
     * Creates the single instance lazily. The second null check under the class lock keeps two
     * racing callers from each creating one.
     */
    public static EventTimer getInstance() {
        if (instance == null)
            synchronized (EventTimer.class) {
                if (instance == null)
                    instance = new EventTimer();
            }
        return instance;
    }

    public void markTime(String key, int stage) {
        markTime(key, String.valueOf(stage));
    }

    public void markTime(String key, String stage) {
        // The stamp is taken before the lock, so it reflects the call time rather than when the
        // lock was won. Marking the same stage again overwrites the earlier stamp.
        Long current = SystemClock.uptimeMillis();
        synchronized (EventTimer.class) {
            HashMap<String, Long> map = !timestamps.containsKey(key) ? new HashMap<String, Long>()
                    : timestamps.get(key);
            map.put(stage, current);
            timestamps.put(key, map);
        }
    }

    /**
     * Returns -1 when the key or the stage has no stamp.
     */
    public long getTime(String key, String stage) {
        long current = -1;
        synchronized (EventTimer.class) {
            if (timestamps.containsKey(key)) {
                HashMap<String, Long> map = timestamps.get(key);
                if (map != null && map.containsKey(stage))
                    current = map.get(stage);
            }
        }
        return current;
    }

    public long elapsedTime(String key, int start, int end) {
        return elapsedTime(key, String.valueOf(start), String.valueOf(end));
    }

    /**
     * Returns the end stamp minus the start stamp in milliseconds, for example 1350 - 1000 = 350.
     * Returns -1 if either stamp is missing or not positive. If end was marked before start, the
     * result is negative. The nested getTime calls take the same monitor again, which Java allows.
     */
    public long elapsedTime(String key, String start, String end) {
        synchronized (EventTimer.class) {
            if (timestamps.containsKey(key)) {
                long px1 = getTime(key, start);
                long px2 = getTime(key, end);
                if (px1 > 0 && px2 > 0)
                    return px2 - px1;
            }
            return -1;
        }
    }

    public void markTime(String key, int stage, String suffix) {
        markTime(key, String.valueOf(stage), suffix);
    }

    public void markTime(String key, String stage, String suffix) {
        markTime(key, stage + suffix);
    }

    /**
     * The suffix is appended to both stage numbers, so start 3, end 7 and suffix "ab" compare
     * stages "3ab" and "7ab".
     */
    public long elapsedTime(String key, int start, int end, String suffix) {
        return elapsedTime(key, start + suffix, end + suffix);
    }

    public void clearTime(String key, int stage) {
        clearTime(key, String.valueOf(stage));
    }

    /**
     * Removes one stage, and drops the whole key once it has no stages left, so clearing every
     * stage of a session frees its entry.
     */
    public void clearTime(String key, String stage) {
        synchronized (EventTimer.class) {
            if (timestamps.containsKey(key)) {
                HashMap<String, Long> map = timestamps.get(key);
                if (map != null && map.containsKey(stage))
                    map.remove(stage);
                if (map.size() == 0)
                    timestamps.remove(key);
            }
        }
    }

    public void clearTime(String key, int stage, String suffix) {
        clearTime(key, stage + suffix);
    }

    /**
     * Clears the five per-source stage numbers that the fill, request, fail and show events use,
     * all under the same suffix.
     */
    public void clearAll(String key, String suffix) {
        clearTime(key, 50475125, suffix);
        clearTime(key, 67246709, suffix);
        clearTime(key, 67246197, suffix);
        clearTime(key, 67246453, suffix);
        clearTime(key, 67245685, suffix);
    }
}
