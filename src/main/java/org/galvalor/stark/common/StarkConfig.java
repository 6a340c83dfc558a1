/*
 * Holds SDK-wide constants: version strings, a debug switch, and default durations in milliseconds
 * for ad expiry, image preparation, ad network timeouts and best-waiting time.
 */
package org.galvalor.stark.common;

public class StarkConfig {

    public static String SDK_VERSION = "2.1.8";
    public static String SDK_VERSION_CODE = "34";

    public static final long DEFAULT_EXPIRE_TIME = 60 * 60 * 1000;

    public static final long DEFAULT_EXPIRE_TIME_HOUR = 60;

    /**
     * 45 * 60 * 1000 = 2,700,000 ms, i.e. 45 minutes, against the one hour (3,600,000 ms) of
     * DEFAULT_EXPIRE_TIME.
     */
    public static final long DEFAULT_FB_EXPIRE_TIME = 45 * 60 * 1000;


    public static final long DEFAULT_PREPARE_IMAGE_TIMEOUT_TIME = 10 * 1000;

    public static final long DEFAULT_AD_NETWORK_TIMEOUT_TIME = 15 * 1000;

    public static final long DEFAULT_BEST_WAITING_TIME = 5 * 1000;

    public static final boolean DEBUG = true;

}
