/*
 * Configuration class that LibConfig passes to OdinLauncher.init. The three lookup overloads pass
 * each key and default directly to RemoteConfigUtils.a. The app key and version come from
 * AppApplication, and the install and device ids from DeviceInfo with the global context. The
 * channel is null and the three service URLs are fixed.
 */
package com.sylatec;

import org.bridevo.prefs.DeviceInfo;
import org.elrotec.init.DefaultConfig;
import org.uma.ApplicationContextHolder;
import org.welmero.RemoteConfigUtils;

public class ConfigProvider extends DefaultConfig {
    /**
     * Unlike the ad config classes, no local properties value is read first; the caller's default
     * is passed through unchanged.
     */
    @Override
    public long lookup(String key, long defaultValue) {
        return RemoteConfigUtils.a(key, defaultValue);
    }

    @Override
    public int lookup(String key, int defaultValue) {
        return RemoteConfigUtils.a(key, defaultValue);
    }

    @Override
    public String lookup(String key, String defaultValue) {
        return RemoteConfigUtils.a(key, defaultValue);
    }

    // app id
    @Override
    public String getAppKey() {
        return AppApplication.APP_ID;
    }

    // version code
    @Override
    public int getVersion() {
        return AppApplication.versionCode;
    }

    // install id
    @Override
    public String getInstallId() {
        return DeviceInfo.getInstallId(ApplicationContextHolder.getContext());
    }

    // device id
    @Override
    public String getDeviceId() {
        return DeviceInfo.getDeviceId(ApplicationContextHolder.getContext());
    }

    @Override
    public String getChannel() {
        return null;
    }

    @Override
    public String getUserUrl() {
        return "http://suser.appvendor.example/v4/u/w";
    }

    @Override
    public String getDsUrl() {
        return "http://suser.appvendor.example/v4/ds/w";
    }

    @Override
    public String getDdUrl() {
        return "http://suser.appvendor.example/v4/dd/w";
    }

}
