// Stand-in for the native loader (org.lausanne): there are no native libraries here; it keeps the names it was asked to load.
package org.lausanne;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class Lausanne {
    private static volatile boolean initialized;
    private static final Set<String> loaded = new CopyOnWriteArraySet<String>();

    public static void init(Context context) {
        initialized = true;
    }

    /** Loads the named native library (a no-op on the JVM). */
    public static void a(Context context, String name) {
        loaded.add(name);
    }
}
