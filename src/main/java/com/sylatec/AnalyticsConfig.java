/*
 * Supplies the analytics library with this app's identity and endpoints: the app key from
 * AppApplication.APP_ID, device and install ids and extra keys read through DeviceInfo with the
 * global application context, two fixed service URLs, debug mode off and a null region.
 */
package com.sylatec;

import java.util.List;

public class AnalyticsConfig extends org.zenlatec.analytics.AnalyticsConfig {
    // app id
    @Override
    public String getAppKey() {
        return AppApplication.APP_ID;
    }

    // device id
    @Override
    public String getDeviceId() {
        return org.bridevo.prefs.DeviceInfo.getDeviceId(org.uma.ApplicationContextHolder.getContext());
    }

    // install id
    @Override
    public String getInstallId() {
        return org.bridevo.prefs.DeviceInfo.getInstallId(org.uma.ApplicationContextHolder.getContext());
    }

    @Override
    public List<String> getExtraKeys() {
        return org.bridevo.prefs.DeviceInfo.getExtraKeys(org.uma.ApplicationContextHolder.getContext());
    }

    // debug switch
    @Override
    public boolean isDebugMode() {
        // Fixed to false, so debug mode cannot be turned on from this class at run time.
        return false;
    }

    @Override
    public String getReportUrl() {
        return "http://s.appvendor.example/v4/r/w";
    }

    @Override
    public String getBizUrl() {
        return "http://sbiz.appvendor.example/v4/s/w";
    }

    @Override
    public String getRegion() {
        return null;
    }
}
