package app.analytics.core;

import java.util.ArrayList;
import java.util.List;

import org.zenlatec.analytics.AnalyticsConfig;

/** A config of the app's shape (com.sylatec.AnalyticsConfig), for the tests. */
public class TestAnalyticsConfig extends AnalyticsConfig {
    @Override public String getAppKey() { return "1001"; }
    @Override public String getDeviceId() { return "device-1"; }
    @Override public String getInstallId() { return "install-1"; }
    @Override public List<String> getExtraKeys() { return new ArrayList<String>(); }
    @Override public boolean isDebugMode() { return false; }
    @Override public String getReportUrl() { return "http://s.appvendor.example/v4/r/w"; }
    @Override public String getBizUrl() { return "http://sbiz.appvendor.example/v4/s/w"; }
    @Override public String getRegion() { return null; }
}
