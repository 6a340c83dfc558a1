/*
 * Lazily reads the host app's package name and label from the context held by VideoTrackerCreator
 * and caches them; until a read succeeds both getters return "_unknown_" and retry the lookup on
 * every call.
 */
package com.adsdk.tracking.client.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

final class AppInfo {
  private boolean loaded = false;
  private String appName = "_unknown_";
  private String packageName = "_unknown_";

  private void loadAppInfo() {
    try {
      Context context = VideoTrackerCreator.getContext();
      if (context != null) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        this.packageName = packageName;
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        this.appName = packageManager.getApplicationLabel(applicationInfo).toString();
        // Set only after both values are read, so an exception from getApplicationLabel leaves
        // loaded false and the next getter retries, though packageName may already be updated.
        this.loaded = true;
        return;
      }
      TrackerUtil.logIdMessage(3, "Util", this, "Can't get app name, appContext is null.");
    } catch (Exception exc) {
      ErrorReporter.logError(exc);
    }
  }

  final String getAppName() {
    if (this.loaded) {
      return this.appName;
    }
    loadAppInfo();
    return this.appName;
  }

  final String getPackageName() {
    if (this.loaded) {
      return this.packageName;
    }
    loadAppInfo();
    return this.packageName;
  }
}
