package com.sylatec;

import android.os.Bundle;

class CrashEventBridge implements org.hera.crash.f_2 {
    final CrashConfig crashConfig;

    CrashEventBridge(CrashConfig crashConfig) {
        this.crashConfig = crashConfig;
    }

    @Override
    public void a(int eventId, String stackTag, Bundle params) {
        org.zenlatec.analytics.a_2.a(stackTag)
                .a(eventId, params);
    }
}
