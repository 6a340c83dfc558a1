package org.galvalor.stark.common;

import org.galvalor.stark.interstitial.common.Preconditions2;

/**
 * Null checks for the native-ad side: the plain forms throw NullPointerException, NoThrow only
 * answers false.
 */
public final class Preconditions {

    public static void checkNotNull(Object reference) {
        Preconditions2.checkNotNull(reference);
    }

    public static void checkNotNull(Object reference, String errorMessage) {
        Preconditions2.checkNotNull(reference, errorMessage);
    }

    public static final class NoThrow {
        public static boolean checkNotNull(Object reference, String errorMessage) {
            return reference != null;
        }
    }
}
