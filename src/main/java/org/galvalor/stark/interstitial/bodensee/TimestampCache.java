/*
 * Keeps process-wide timestamps so that event reporting can measure durations between calls made
 * in different methods. A single lazily created instance maps each session id to a map from string
 * keys to SystemClock.uptimeMillis values. The keys are an event code written as a string,
 * optionally followed by a suffix. Callers record one point, later record another and ask for the
 * difference, then clear the keys. Every read and write locks on the class object.
 */
package org.galvalor.stark.interstitial.bodensee;

import android.os.SystemClock;

import java.util.HashMap;

/**
 * 这个类是专门为上报事件提供计算耗时等时间统计功能的帮助类
 *
 * 将所有可能会用来跨方法进行计算时间的点进行存储，以提供同一个session
 * 中的耗时统计。
 *
 */
class TimestampCache {
    // sessionId -> { 事件key -> 时间点 }
    private HashMap<String, HashMap<String, Long>> timestamps = new HashMap<>();
    /**
     * A private constructor, so getInstance is the only way to obtain the shared instance.
     */
    private TimestampCache() {

    }

    private static TimestampCache instance;
    public static TimestampCache getInstance() {
        if (instance == null) {
            synchronized (TimestampCache.class) {
                if (instance == null) {
                    instance = new TimestampCache();
                }
            }
        }
        return instance;
    }

    /**
     * 记录一次时间，会关联一个sessionId，一个事件ID
     *
     * @param sessionId session id
     * @param eventTag 事件ID
     */
    public void recordTimeForId(String sessionId, int eventTag) {
        recordTime(sessionId, String.valueOf(eventTag));
    }

    /**
     * 记录一次时间，会关联一个sessionId，一个事件ID(需要用户自己定义)
     *
     * @param sessionId session id
     * @param eventTag as above
     */
    public void recordTime(String sessionId, String eventTag) {
        // The time is taken before waiting for the lock, so contention does not inflate the
        // recorded time.
        Long currtime = SystemClock.uptimeMillis();
        synchronized (TimestampCache.class) {
            HashMap<String, Long> timeMap;
            // A new inner map is created only for an unseen session; putting it back afterwards is
            // harmless for an existing one.
            if (!timestamps.containsKey(sessionId)) {
                timeMap = new HashMap<>();
            } else {
                timeMap = timestamps.get(sessionId);
            }
            timeMap.put(eventTag, currtime);
            timestamps.put(sessionId, timeMap);
        }
    }

    /**
     * 返回指定session下，某事件的时间点
     */
    public long getTime(String sessionId, String key) {
        // Returns -1 when the session or the key is absent, and elapsedBetween treats that as "not
        // found".
        synchronized (TimestampCache.class) {
            if (timestamps.containsKey(sessionId)) {
                HashMap<String, Long> currentTimeMap = timestamps.get(sessionId);
                if (currentTimeMap != null && currentTimeMap.containsKey(key)) {
                    return currentTimeMap.get(key);
                }
            }
            return -1;
        }
    }

    /**
     * 计算某session中两个事件之间的耗时，如果参数start到end swap了会得到一个负数
     *
     * @return -1表示找不到对应事件
     */
    public long elapsedBetweenIds(String sessionId, int startEvent, int endEvent) {
        return elapsedBetween(sessionId, String.valueOf(startEvent), String.valueOf(endEvent));
    }

    /**
     * 计算某session中两个事件之间的耗时，用自定义的事件名称
     *
     * @return -1表示找不到对应事件
     */
    public long elapsedBetween(String sessionId, String start, String end) {
        synchronized (TimestampCache.class) {
            if (timestamps.containsKey(sessionId)) {
                long startTime = getTime(sessionId, start);
                long endTime = getTime(sessionId, end);
                // Only positive times count as found. Swapped arguments give a negative result,
                // for example start 1450 and end 1000 give -450, which the helpers never send
                // because they only add take_l when it is above 0.
                if (startTime > 0 && endTime > 0) {
                    return endTime - startTime;
                }
            }
            return -1;
        }
    }


    /*********************
     *
     * 特殊的方法，这是为某些需要在同事件下需要记录多条的消息的，提供key后缀
     *
     ********************/

    /**
     * 在一个sessionId中，保存一个事件的耗时，如果一个事件可能存在多个耗时，则
     * 需要调用此方法添加一个后缀用来区分
     */
    public void recordTimeWithSuffix(String sessionId, int event, String suffix) {
        recordTimeWithKey(sessionId, String.valueOf(event), suffix);
    }

    public void recordTimeWithKey(String sessionId, String eventStr, String suffix) {
        recordTime(sessionId, eventStr + suffix);
    }

    public long elapsedBetweenWithSuffix(String sessionId,
                                         int startEvent, int endEvent, String suffix) {
        // The suffix is appended to each event code exactly as recordTimeWithSuffix does, so
        // matching codes and suffixes produce the same keys.
        return elapsedBetween(sessionId, startEvent + suffix, endEvent + suffix);
    }

    /**
     * 清除对应事件的缓存
     */
    public void clearTimeForId(String sessionId, int event) {
        clearTime(sessionId, String.valueOf(event));
    }

    public void clearTime(String sessionId, String key) {
        synchronized (TimestampCache.class) {
            if (timestamps.containsKey(sessionId)) {
                HashMap<String, Long> currentTimeMap = timestamps.get(sessionId);
                if (currentTimeMap != null && currentTimeMap.containsKey(key)) {
                    currentTimeMap.remove(key);
                }
                // remove 完成后，如果没有数据，则清除该session
                if (currentTimeMap != null && currentTimeMap.size() == 0) {
                    timestamps.remove(sessionId);
                }
            }
        }
    }

    public void clearTimeWithSuffix(String sessionId, int unitRequestType, String suffix) {
        // The int is concatenated as decimal digits before the suffix, which is the same key form
        // that recordTimeWithSuffix builds.
        clearTime(sessionId, unitRequestType + suffix);
    }

    public void clearSessionTimes(String sessionId, String suffix) {
        // Clears only the four source event keys for this suffix. Keys of other sources and the
        // unit keys in the same session remain.
        clearTimeWithSuffix(sessionId, 50475125, suffix);
        clearTimeWithSuffix(sessionId, 67246709, suffix);
        clearTimeWithSuffix(sessionId, 67246453, suffix);
        clearTimeWithSuffix(sessionId, 67245685, suffix);
    }

}
