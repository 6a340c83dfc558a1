/*
 * Runnable that logs the timeout and calls fetchTimedOut(true) on its LocationManager2; exceptions
 * are reported to ErrorReporter, not rethrown.
 */
package com.adsdk.tracking.client.core;

final class LocationFetchTimeoutTask implements Runnable {
  private LocationManager2 locationManager;

  LocationFetchTimeoutTask(LocationManager2 locationManager) {
    this.locationManager = locationManager;
  }

  @Override
  public final void run() {
    try {
      TrackerUtil.logIdMessage(3, "LocationManager", this, "fetchTimedOut");
      locationManager.fetchTimedOut(true);
    } catch (Exception exc) {
      ErrorReporter.logError(exc);
    }
  }
}
