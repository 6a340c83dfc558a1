/*
 * Logs an ad request event with its source and its numeric type, the type stored as a string under
 * type_s.
 */
package com.sylatec;

import android.os.Bundle;

public class XalLoggerUtils {

    public static void logXalAdRequestOperation(String fromSource, int type) {
        Bundle bundle = new Bundle();
        bundle.putString("from_source_s", fromSource);
        bundle.putString("type_s", String.valueOf(type));
        AnalyticsUtil.logEvent(67244405, bundle);
    }
}
