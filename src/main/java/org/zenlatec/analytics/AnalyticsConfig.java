package org.zenlatec.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;

import app.alex.Alex;

import org.bridevo.prefs.ChannelPrefs;
import org.c.versions.LibraryVersions;

/**
 * The base of the app's analytics config: the app supplies its key, ids and upload URLs, the
 * rest comes from the package and the stored channel.
 */
public abstract class AnalyticsConfig implements AppInfo {

    /** How a module's events are uploaded; events travel with its ordinal. */
    public enum UploadMode {
        AUTO, EXPLICIT_ONLY
    }

    public abstract String getInstallId();

    @Override
    public int getAppId() {
        try {
            return Integer.parseInt(getAppKey());
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    @Override
    public String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null ? null : info.versionName;
    }

    private static PackageInfo packageInfo() {
        Context context = Alex.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getChannel() {
        return ChannelPrefs.getChannel(Alex.getContext());
    }

    @Override
    public String getSdkVersion() {
        return LibraryVersions.getVersions().get("org.zenlatec:analytics");
    }

    @Override
    public boolean isTestMode() {
        return false;
    }

    @Override
    public String getUserAgent() {
        return System.getProperty("http.agent");
    }

    @Override
    public int getUploadMode() {
        return UploadMode.AUTO.ordinal();
    }

    @Override
    public String getOsType() {
        return "android";
    }
}
