/*
 * Names the shared preferences file and key that hold the stored personalized-ad flag.
 */
package org.galvalor.stark.support.adbase;

public class StarkAdSupportConfig {
    public static final boolean DEBUG = false;

    public static final String SHARPEF_NAME = "stark_base_sharepref";

    public static final String SHARPEF_PERSONALIZED_KEY = "stark_personalized";
}
