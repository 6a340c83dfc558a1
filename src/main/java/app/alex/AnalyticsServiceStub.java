/*
 * Implements the server side of the AnalyticsService binder interface by forwarding each call to
 * the AnalyticsManager singleton. Most calls are forwarded only when Config.ENABLE_ALEX.c()
 * returns true, while the getters and the ContextUtils accessors skip that check. A static
 * warmedUp flag starts true and is cleared by initialize or by trackEvent. While it is set, a
 * trackEvent that finds the manager long-running calls Alex.restart.
 */
package app.alex;

import android.os.Bundle;

import app.analytics.core.AnalyticsManager;
import org.zenlatec.analytics.AnalyticsService;
import org.zenlatec.analytics.Config;
import org.zenlatec.analytics.ContextUtils;
import org.zenlatec.analytics.StatusListener;

class AnalyticsServiceStub extends AnalyticsService.Stub {
  private AnalyticsManager delegate;
  /**
   * Static and volatile, so the restart check is shared by all stub instances and its updates are
   * seen by other binder threads.
   */
  private static volatile boolean warmedUp = true;

  public AnalyticsServiceStub() {
    delegate = AnalyticsManager.getInstance();
  }

  @Override
  public void initialize(String appKey) {
    // The flag is cleared before the enable check, so after any initialize call, trackEvent no
    // longer checks for a restart, even while tracking is disabled; getCallingPid passes the
    // binder caller's process id to the manager.
    warmedUp = false;
    if (Config.ENABLE_ALEX.c())
      delegate.initialize(appKey, getCallingPid());
  }

  @Override
  public void trackEvent(String name, int sync, Bundle params, int category, int flags,
      long eventId, boolean isInnerEvent, boolean isCatcherEvent) {
    // The flag is cleared before Alex.restart, so later events skip the long-running check.
    if (warmedUp) {
      if (delegate.isLongRunning()) {
        warmedUp = false;
        Alex.restart();
      }
    }
    if (Config.ENABLE_ALEX.c())
      delegate.trackEvent(name, sync, params, category, flags, eventId,
          isInnerEvent, isCatcherEvent);
  }

  @Override
  public void trackEventNow(String name, int sync, Bundle params, int category, int flags,
      long eventId, boolean isInnerEvent, boolean isCatcherEvent) {
    if (Config.ENABLE_ALEX.c())
    delegate.trackEventNow(name, sync, params, category, flags, eventId,
        isInnerEvent, isCatcherEvent);
  }

  @Override
  public void setUserId(String userId) {
    if (Config.ENABLE_ALEX.c())
      delegate.setUserId(userId);
  }

  @Override
  public void clearUserId(String category) {
    if (Config.ENABLE_ALEX.c())
      delegate.clearUserId(category);
  }

  @Override
  public int recordCount(int command, int key) {
    if (Config.ENABLE_ALEX.c()) {
      // Arguments reach the delegate in the opposite order: ActivityTracker passes (count, pid),
      // so the manager receives (pid, count). Returns 0 while disabled.
      return delegate.recordCount(key, command);
    }
    return 0;
  }

  @Override
  public int getUploadMode() {
    return delegate.getUploadMode();
  }

  @Override
  public void registerListener(StatusListener listener) {
    if (Config.ENABLE_ALEX.c())
      delegate.registerListener(listener);
  }

  @Override
  public void unregisterListener(StatusListener listener) {
    if (Config.ENABLE_ALEX.c())
      delegate.unregisterListener(listener);
  }

  @Override
  public void processBundle(Bundle params) {
    if (Config.ENABLE_ALEX.c())
      delegate.processBundle(params);
  }

  @Override
  public void setIntValue(int id, int value) {
    ContextUtils.setIntValue(id, value);
  }

  @Override
  public long getLongValue(int id) {
    return ContextUtils.getLongValue(id);
  }

  @Override
  public boolean getBooleanValue(int key) {
    return ContextUtils.getBooleanValue(key);
  }

  @Override
  public boolean isEnabled() {
    return delegate.isEnabled();
  }

  @Override
  public void setEnabled(boolean use) {
    if (Config.ENABLE_ALEX.c())
      delegate.setEnabled(use);
  }

  @Override
  public boolean isUploadAllowed() {
    return delegate.isUploadAllowed();
  }

  @Override
  public void setUploadAllowed(boolean allow) {
    if (Config.ENABLE_ALEX.c())
      delegate.setUploadAllowed(allow);
  }
}
