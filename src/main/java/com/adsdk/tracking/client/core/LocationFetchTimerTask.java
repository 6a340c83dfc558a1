/*
 * Runnable that logs completion and calls fetchTimerCompleted on its LocationManager2; exceptions
 * are caught and sent to ErrorReporter, so nothing escapes run().
 */
package com.adsdk.tracking.client.core;

final class LocationFetchTimerTask implements Runnable {
  private LocationManager2 locationManager;

  LocationFetchTimerTask(LocationManager2 locationManager) {
    this.locationManager = locationManager;
  }

  @Override
  public final void run() {
    try {
      TrackerUtil.logIdMessage(3, "LocationManager", this, "fetchTimerCompleted");
      locationManager.fetchTimerCompleted();
    } catch (Exception exc) {
      ErrorReporter.logError(exc);
    }
  }
}
