/*
 * Looks up a fixed Integer for six known file names; nothing is parsed, whatever the class name
 * says.
 */
package org.c.versions;

import java.util.HashMap;
import java.util.Map;

public class NumberParser {
    private static final Map<String, Integer> TIMESTAMPS = new HashMap<>();

    static {
        TIMESTAMPS.put("awl.prop.ts", 1505129355);
        TIMESTAMPS.put("c_f.p2", 1529065765);
        TIMESTAMPS.put("game_ads.prop.ts", 1532658097);
        TIMESTAMPS.put("gnbjhyk_bu.p2", 1529485194);
        TIMESTAMPS.put("gnbjhyk_plus.p2", 1529544751);
        TIMESTAMPS.put("gwfa_setatf.prop.sig", 1);
    }

    /**
     * Unknown names yield null, so their sidecar file is read.
     */
    public static Integer getTimestamp(String filename) {
        // HashMap.get also returns null for a null filename rather than throwing, so callers must
        // check before unboxing.
        return TIMESTAMPS.get(filename);

    }
}
