/*
 * Registry whose initialize and configure accept their arguments and do nothing with them.
 */
package com.adsdk.tracking.client.core;

import android.app.Application;

public final class NoOpSdkListener extends ComponentRegistry {
  @Override
  public final void initialize(TrackerUtil debugLog, Application application) {}

  @Override
  public final void configure(String str) {}
}
