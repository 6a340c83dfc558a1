package com.sylatec;

import android.os.Bundle;

class AnalyticsParamsProvider extends org.zenlatec.analytics.a_2.b_2 {

    final AppApplication application;

    AnalyticsParamsProvider(AppApplication application) {
        this.application = application;
    }

    // 填充公共参数
    @Override
    public void a(Bundle bundleOutput) {
        bundleOutput.putAll(AnalyticsUtil.userProfile);
        bundleOutput.putString("jv_s", "201808131739");
    }
}
