/*
 * Fills a format pattern with a pseudo-random number from a generator seeded with 100, so each
 * process start repeats the same sequence.
 */
package org.welmero.config2;

import java.util.Locale;
import java.util.Random;

public class RandomHelper {

    private static Random random = new Random(100);

    public static String formatWithRandom(String val, int length) {
        if (length > 1) {
            val = String.format(Locale.US, val, nextRandomInRange(length, 1));
        }
        return val;
    }

    public static int nextRandomInRange(int length, int base) {
        // The result lies from base to base+length-1. For example, length 3 and base 1 give 1 to
        // 3.
        return random.nextInt(100) % length + base;
    }
}
