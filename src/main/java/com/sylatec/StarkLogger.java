/*
 * Keeps one static analytics event builder named StarkSDK, created when the class loads, and sends
 * events through it, either directly or through build().flushImmediately().
 */
package com.sylatec;

import android.os.Bundle;

import org.zenlatec.analytics.AnalyticsManager;
import org.zenlatec.analytics.biz.event.module.EventBuilder;

public class StarkLogger {

    private static EventBuilder logger = AnalyticsManager
            .createEventBuilder("StarkSDK");

    static void logEvent(int event, Bundle params) {
        // If the builder is null, the event is dropped without any error.
        if (logger != null) {
            logger.sendWithBundle(event, params);
        }
    }

    static void logEventAndFlush(int event, Bundle params) {
        if (logger != null) {
            logger.build().flushImmediately().sendWithBundle(event, params);
        }
    }
}
