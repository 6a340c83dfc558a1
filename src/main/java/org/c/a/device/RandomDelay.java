/*
 * Produces a random delay of 2 to 179 seconds, but only while the local clock's minute lies near
 * the hour or the half hour; at other times there is no delay. getRandomDelay returns the delay in
 * milliseconds, and sleepRandomDelay blocks the calling thread for it.
 */
package org.c.a.device;

import android.support.annotation.WorkerThread;

import java.util.Calendar;
import java.util.Random;

/**
 * 随机延时工具类
 */
public class RandomDelay {
    private static boolean isSpreadWindow() {
        Calendar nowCalendar = Calendar.getInstance();
        int nowMinuteTime = nowCalendar.get(Calendar.MINUTE);

        // Minutes 0–3, 27–33 and 57–59 of each hour, read from Calendar in the default time zone,
        // fall inside the window.
        if (nowMinuteTime >= 0 && nowMinuteTime <= 3) {
            return true;
        } else if (nowMinuteTime >= 57 && nowMinuteTime <= 60) {
            return true;
        } else if (nowMinuteTime >= 27 && nowMinuteTime <= 33) {
            return true;
        }
        return false;
    }

    /**
     * 随机延时
     * 1. 整点前后,*:57~*:03
     * 2. 半点前后,*:27~*:33
     */
    public static long getRandomDelay() {
        return isSpreadWindow() ? randomDelayMillis() : 0;
    }

    /**
     * 2s~179s
     */
    private static long randomDelayMillis() {
        // nextInt(178) gives 0–177, and adding 2 gives 2–179 seconds, so the result ranges from
        // 2000 to 179000 ms.
        return (new Random().nextInt(178) + 2) * 1000;
    }

    /**
     * 随机延时,会等待
     */
    @WorkerThread
    public static void sleepRandomDelay() {
        if (isSpreadWindow()) {
            try {
                // An interrupt ends the wait early and is not rethrown.
                Thread.sleep(randomDelayMillis());
            } catch (InterruptedException e) {
            }
        }
    }
}
