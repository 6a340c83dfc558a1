// Stand-in for the mnt (Bat) SDK entry. Its listener has no callbacks, so a load never answers.
package com.mnt;

import android.content.Context;

public class MntLib {
    private static String appKey;

    public static void init(Context context, String appKey) {
        MntLib.appKey = appKey;
    }

    public static void load(MntBuild build) {
    }
}
