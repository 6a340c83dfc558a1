package org.zenlatec.analytics.util;

import android.content.Context;

import app.alex.Alex;

import java.util.Random;

import org.c.a.device.RolloutBucket;

/**
 * Which devices send the core's own reports: tiers are shares of devices (by their rollout
 * bucket), shouldSample draws per call.
 */
public class SamplingStrategy {

    private static final Random random = new Random();

    /** 1: time tick, 2: screen on, 3: screen off. */
    public static boolean shouldSample(int kind) {
        return kind == 1 ? random.nextInt(100) < 5 : true;
    }

    /** Check results. */
    public static boolean isAllowedTier1(Context context) {
        return RolloutBucket.isInRollout(context, 10);
    }

    /** Process starts. */
    public static boolean isAllowedTier2(Context context) {
        return RolloutBucket.isInRollout(context, 100);
    }

    /** The new-install upload rule. */
    public static boolean isAllowedTier3(Context context) {
        return RolloutBucket.isInRollout(context, 100);
    }

    /** Request metrics of other SDKs. */
    public static boolean isAllowedTier4(Context context) {
        return RolloutBucket.isInRollout(context, 10);
    }

    /** Error reports. */
    public static boolean isAllowedTier5(Context context) {
        return RolloutBucket.isInRollout(context, 100);
    }

    /** Whether events near midnight are uploaded at once. */
    public static boolean isUploadNextDay() {
        return RolloutBucket.isInRollout(Alex.getContext(), 50);
    }
}
