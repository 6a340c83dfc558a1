/*
 * Wraps an AppInfo implementation named by class at runtime and forwards nearly every call to it.
 * The version name and code are cached at construction. getVersionCode falls back to
 * PackageChecker while the cached code is not positive. getVersionName asks the wrapped object
 * again while its cached value is empty, and logs an error if it is still empty.
 */
package app.alex;

import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import org.zenlatec.analytics.AppInfo;
import org.common.base.device.PackageChecker;

public class InfoDelegate implements AppInfo {

  private final AppInfo delegate;
  private String versionName;
  private int versionCode;

  /**
   * info must name an AppInfo class that can be instantiated reflectively. Class lookup and
   * instantiation failures surface as the declared exceptions.
   */
  public InfoDelegate(String info) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
    delegate = (AppInfo) Class.forName(info).newInstance();
    versionName = delegate.getVersionName();
    versionCode = delegate.getVersionCode();
  }

  @Override
  public int getAppId() {
    return delegate.getAppId();
  }

  @Override
  public List<String> getExtraKeys() {
    return delegate.getExtraKeys();
  }

  @Override
  public String getDeviceId() {
    return delegate.getDeviceId();
  }

  @Override
  public String getAppKey() {
    return delegate.getAppKey();
  }

  @Override
  public boolean isDebugMode() {
    return delegate.isDebugMode();
  }

  @Override
  public int getVersionCode() {
    // A code of 0 or below counts as unknown. The value read from the package is stored, so a
    // positive result ends further lookups, while a result still at 0 or below makes the next call
    // read it again.
    if (versionCode <= 0) {
      versionCode = PackageChecker.getVersionCode(Alex.getContext());
    }
    return versionCode;
  }

  @Override
  public String getVersionName() {
    // A null or empty name triggers another delegate call, and whatever comes back, including
    // null, is returned.
    if (TextUtils.isEmpty(versionName)) {
      versionName = delegate.getVersionName();
    }
    if (TextUtils.isEmpty(versionName))
      Log.e("", "versionName can not be NULL or empty");
    return versionName;
  }

  @Override
  public String getChannel() {
    return delegate.getChannel();
  }

  @Override
  public String getSdkVersion() {
    return delegate.getSdkVersion();
  }

  @Override
  public boolean isTestMode() {
    return delegate.isTestMode();
  }

  @Override
  public String getUserAgent() {
    return delegate.getUserAgent();
  }

  @Override
  public String getRegion() {
    return delegate.getRegion();
  }

  @Override
  public int getUploadMode() {
    return delegate.getUploadMode();
  }

  @Override
  public String getOsType() {
    return delegate.getOsType();
  }

  @Override
  public String getReportUrl() {
    return delegate.getReportUrl();
  }

  @Override
  public String getBizUrl() {
    return delegate.getBizUrl();
  }

  @Override
  public String toString() {
    return "";
  }
}
