package org.zenlatec.analytics;

import java.util.List;

/**
 * The app's analytics config as the core reads it.
 */
public interface AppInfo {

    int getAppId();

    List<String> getExtraKeys();

    String getDeviceId();

    String getAppKey();

    boolean isDebugMode();

    int getVersionCode();

    String getVersionName();

    String getChannel();

    String getSdkVersion();

    boolean isTestMode();

    String getUserAgent();

    String getRegion();

    /** An ordinal of AnalyticsConfig.UploadMode. */
    int getUploadMode();

    String getOsType();

    /** Where the app's own events are uploaded. */
    String getReportUrl();

    /** Where the ad SDK's ("StarkSDK") events are uploaded. */
    String getBizUrl();
}
