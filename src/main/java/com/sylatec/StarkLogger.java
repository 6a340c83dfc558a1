package com.sylatec;

import android.os.Bundle;

public class StarkLogger {

    private static org.zenlatec.analytics.biz.a.a.a_2 logger = org.zenlatec.analytics.a_2
            .a("StarkSDK");

    static void logEvent(int event, Bundle params) {
        if (logger != null) {
            logger.a(event, params);
        }
    }

    static void logEventAndFlush(int event, Bundle params) {
        if (logger != null) {
            logger.a().b().a(event, params);
        }
    }
}
