package org.zenlatec.analytics.util;

import android.content.Context;

import java.util.Calendar;

import org.c.a.device.RandomDelay;

/**
 * Day boundaries and delays of the core.
 */
public class TimeUtils {

    private static final long HALF_HOUR = 30 * 60 * 1000L;

    public static long todayStartMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getSampleDelayMillis() {
        return RandomDelay.getRandomDelay();
    }

    public static boolean isInFirstHalfHour() {
        return System.currentTimeMillis() - todayStartMillis() < HALF_HOUR;
    }

    public static boolean isNearNextDayStart() {
        return todayStartMillis() + 24 * 60 * 60 * 1000L - System.currentTimeMillis() < HALF_HOUR;
    }

    /** Installed less than a day ago. */
    public static boolean isRecentlyInstalled(Context context) {
        try {
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            return System.currentTimeMillis() - installed < 24 * 60 * 60 * 1000L;
        } catch (Exception e) {
            return false;
        }
    }
}
