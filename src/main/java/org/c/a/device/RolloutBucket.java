/*
 * Assigns the device a fixed bucket from 1 to totalBucket, taken from a CRC32 of the Android ID,
 * and tests whether the bucket lies in an inclusive range. Buckets are cached in a static map
 * keyed by the bucket count, so the ID is read and hashed once per count.
 */
package org.c.a.device;

import android.content.Context;
import android.support.annotation.IntRange;

import java.util.HashMap;
import java.util.zip.CRC32;

public class RolloutBucket {
    private static HashMap<String, Integer> bucketCache = new HashMap<String, Integer>(4);

    /**
     * Covers buckets 1 to value out of 100; value 30 selects buckets 1–30, about 30% of devices.
     */
    public static boolean isInRollout(Context ctx, @IntRange(from = 0, to = 100) int value) {
        return isInBucketRange(ctx, 0, value, 100);
    }

    public static boolean isInRange(Context ctx, @IntRange(from = 0, to = 100) int rangeStart, @IntRange(from = 0, to = 100) int rangeEnd) {
        return isInBucketRange(ctx, rangeStart, rangeEnd, 100);
    }

    public static boolean isInBucketRange(Context ctx, int rangeStart, int rangeEnd, int totalBucket) {
        // Arguments outside 0..totalBucket, a non-positive totalBucket or a start after the end
        // throw IllegalArgumentException.
        if (totalBucket > 0 && rangeStart >= 0 && rangeEnd >= 0 && rangeStart <= totalBucket && rangeEnd <= totalBucket && rangeStart <= rangeEnd) {
            // Buckets start at 1, so an end of 0 can match nothing.
            if (rangeEnd == 0) {
                return false;
            } else {
                String key = totalBucket + "";
                Integer buck = (Integer) bucketCache.get(key);
                int intValue;
                if (buck == null) {
                    CRC32 crc32 = new CRC32();
                    String androidId = DeviceInfo.getAndroidId(ctx);
                    if (androidId == null) {
                        // Every device without a readable Android ID hashes "NA" and so lands in
                        // the same bucket.
                        androidId = "NA";
                    }

                    crc32.update(androidId.getBytes());
                    // The CRC32 value is a non-negative long, so the modulo gives 0..totalBucket-1
                    // and adding 1 gives 1..totalBucket; a CRC of 1234 with 100 buckets gives 35.
                    buck = Integer.valueOf(1 + (int) (crc32.getValue() % (long) totalBucket));
                    bucketCache.put(key, buck);
                }

                intValue = buck.intValue();
                // Since buckets start at 1, a rangeStart of 0 behaves like 1.
                return intValue > 0 && intValue >= rangeStart && intValue <= rangeEnd;
            }
        } else {
            throw new IllegalArgumentException("value must [0-" + totalBucket + "] and rangeStart must <= rangeEnd." + "rangeStart=" + rangeStart + ",rangeEnd=" + rangeEnd);
        }
    }
}
