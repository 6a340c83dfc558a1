/*
 * Keeps one process-wide store of uptime timestamps, keyed by session and then by action key, used
 * to time the steps of ad requests. Callers mark one action, later mark another and read
 * elapsedBetween, then clear the keys. Integer action ids become keys through String.valueOf, with
 * an optional suffix appended. Every read and write locks on the class object, so calls from
 * different threads see one consistent map.
 */
package org.galvalor.stark.reward.tracking;

import android.os.SystemClock;

import java.util.HashMap;

class ActionTimer {
    private static ActionTimer instance = null;
    /**
     * Maps session to (action key to SystemClock.uptimeMillis at the mark); a session entry is
     * removed once its last key is cleared.
     */
    private HashMap<String, HashMap<String, Long>> timestamps;

    private ActionTimer() {
        timestamps = new HashMap<>();
    }

    /**
     * Created lazily on first use; the null check is repeated inside the lock so threads that race
     * here construct only one instance.
     */
    public static ActionTimer getInstance() {
        if (instance == null) {
            synchronized (ActionTimer.class) {
                if (instance == null) {
                    instance = new ActionTimer();
                }
            }
        }
        return instance;
    }


    public void markById(String sessionId, int actionId) {
        markTime(sessionId, String.valueOf(actionId));
    }

    /**
     * The time is read before the lock is taken, and marking the same key again overwrites the
     * earlier time.
     */
    public void markTime(String session, String actionId) {
        Long current = SystemClock.uptimeMillis();
        synchronized (ActionTimer.class) {
            HashMap<String, Long> times = null;
            if (!timestamps.containsKey(session)) {
                times = new HashMap<>();
            } else {
                times = timestamps.get(session);
            }
            times.put(actionId, current);
            timestamps.put(session, times);
        }
    }

    /**
     * Returns -1 when the session or the key is absent.
     */
    public long getTimestamp(String session, String actionId) {
        synchronized (ActionTimer.class) {
            if (timestamps.containsKey(session)) {
                HashMap<String, Long> times = timestamps.get(session);
                if (times == null) return -1;
                if (times.containsKey(actionId)) {
                    return times.get(actionId);
                }
            }
            return -1;
        }
    }

    public long elapsedBetweenIds(String sessionId, int startActionId, int endActionId) {
        return elapsedBetween(sessionId, String.valueOf(startActionId), String.valueOf(endActionId));
    }

    /**
     * Returns -1 unless both marks exist and are positive. Example: start at 1000 and end at 1450
     * gives 450. The nested getTimestamp calls take the same lock again, which Java's reentrant
     * monitors allow.
     */
    public long elapsedBetween(String session, String startActionId, String endActionId) {
        synchronized (ActionTimer.class) {
            if (timestamps.containsKey(session)) {
                long startTime = getTimestamp(session, startActionId);
                long endTime = getTimestamp(session, endActionId);
                if (startTime > 0 && endTime > 0) {
                    return (endTime - startTime);
                }
            }
            return -1;
        }
    }

    public void markWithSuffixId(String session, int actionId, String suffix) {
        markWithSuffix(session, String.valueOf(actionId), suffix);
    }

    /**
     * The suffix keeps keys of different sources apart within one session; action 7 with suffix
     * "ab" is stored as "7ab".
     */
    public void markWithSuffix(String session, String actionId, String suffix) {
        markTime(session, actionId + suffix);
    }

    public long elapsedBetweenWithSuffix(String sessionId, int startActionId, int endActionId, String suffix) {
        return elapsedBetween(sessionId, startActionId + suffix, endActionId + suffix);
    }

    public void clearById(String sessionId, int actionId) {
        clearTime(sessionId, String.valueOf(actionId));
    }

    public void clearWithSuffixId(String session, int actionId, String suffix) {
        clearTime(session, actionId + suffix);
    }

    /**
     * Removes the session entry too once its last key is gone, so getTimestamp and elapsedBetween
     * then return -1 for it.
     */
    public void clearTime(String session, String actionId) {
        synchronized (ActionTimer.class) {
            if (timestamps.containsKey(session)) {
                HashMap<String, Long> times = timestamps.get(session);
                if (times != null && times.containsKey(actionId)) {
                    times.remove(actionId);
                }
                if (times != null && times.size() == 0) {
                    timestamps.remove(session);
                }
            }
        }
    }

    /**
     * Clears the four suffixed action keys that AdEventsTracker marks for a source; other keys in
     * the session stay.
     */
    public void clearSession(String sessionId, String suffix) {
        clearWithSuffixId(sessionId, 50475125, suffix);
        clearWithSuffixId(sessionId, 67246709, suffix);
        clearWithSuffixId(sessionId, 67246453, suffix);
        clearWithSuffixId(sessionId, 67245685, suffix);
    }
}
