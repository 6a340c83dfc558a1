// Stand-in for an mnt (Bat) ad and its creative size names.
package com.mnt;

public class Ad {
    public static final String AD_CREATIVE_SIZE_1200x627 = "1200x627";
}
