// Stand-in for an outside module (com.extra) that ModuleManager starts; it has nothing to start here.
package com.extra;

import android.content.Context;

public class ExtraInitializer {
    private static volatile boolean initialized;

    public static void init(Context context) {
        initialized = true;
    }
}
