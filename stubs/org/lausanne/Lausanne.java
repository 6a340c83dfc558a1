// Stand-in for the native loader (org.lausanne): there is no native library to load here.
package org.lausanne;

import android.content.Context;

public class Lausanne {
    private static volatile boolean initialized;

    public static void init(Context context) {
        initialized = true;
    }
}
