/*
 * Fills the common analytics parameters by copying the shared AnalyticsUtil.userProfile bundle and
 * adding a fixed jv_s string.
 */
package com.sylatec;

import android.os.Bundle;

class AnalyticsParamsProvider extends org.zenlatec.analytics.AnalyticsManager.ParamsProvider {

    final AppApplication application;

    AnalyticsParamsProvider(AppApplication application) {
        this.application = application;
    }

    // 填充公共参数
    @Override
    public void fillParams(Bundle bundleOutput) {
        bundleOutput.putAll(AnalyticsUtil.userProfile);
        // Put after putAll, so it replaces any jv_s key the profile carries.
        bundleOutput.putString("jv_s", "201808131739");
    }
}
