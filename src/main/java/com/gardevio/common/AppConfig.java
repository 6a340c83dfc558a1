package com.gardevio.common;

import android.os.Bundle;

import org.welmero.event.EventReporter;

public class AppConfig {

    /**
     * The keep-alive modules' events, sent through Neptune's event listener under the tag "gardevio".
     */
    public static class Analytics {

        public static void log(int eventId, Bundle params) {
            EventReporter.sendEvent(eventId, "gardevio", params, false);
        }

        public static Bundle createCrashBundle(String module) {
            return bundle(module, "crash");
        }

        public static Bundle createSysRestartBundle(String module) {
            return bundle(module, "sys_restart");
        }

        public static Bundle createStartFailBundle(String module, String error) {
            Bundle bundle = bundle(module, "start_fail");
            bundle.putString("error_s", error);
            return bundle;
        }

        private static Bundle bundle(String module, String action) {
            Bundle bundle = new Bundle();
            bundle.putString("name_s", module);
            bundle.putString("action_s", action);
            return bundle;
        }
    }
}
