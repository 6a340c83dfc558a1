package com.sylatec;

import android.content.Context;
import android.os.Bundle;

class RewardEventsBridge implements org.galvalor.stark.reward.b.c_2.a_2 {
    final AppApplication application;

    RewardEventsBridge(AppApplication application) {
        this.application = application;
    }

    @Override
    public void a(Context context, int event, Bundle params) {
        StarkLogger.logEvent(event, params);
    }

    @Override
    public void b(Context context, int event, Bundle params) {
        StarkLogger.logEventAndFlush(event, params);
    }
}
