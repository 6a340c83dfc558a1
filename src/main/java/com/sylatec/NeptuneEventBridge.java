package com.sylatec;

import android.os.Bundle;

class NeptuneEventBridge implements org.welmero.e.a_2 {
    final NeptuneConfig host;

    NeptuneEventBridge(NeptuneConfig host) {
        this.host = host;
    }

    @Override
    public void a(int eventId, String stackTag, Bundle params) {
        org.zenlatec.analytics.a_2.a(stackTag)
                .a(eventId, params);
    }
}
