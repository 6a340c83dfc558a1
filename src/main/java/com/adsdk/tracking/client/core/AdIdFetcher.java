/*
 * Reads the advertising ID from Google Play services and, unless the user has limited ad tracking,
 * stores it in VideoTrackerCreator.sessionId; any failure goes to ErrorReporter instead of the
 * caller.
 */
package com.adsdk.tracking.client.core;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

final class AdIdFetcher implements Runnable {
  private Context context;

  AdIdFetcher(Context context) {
    this.context = context;
  }

  @Override
  public final void run() {
    // getAdvertisingIdInfo blocks while it queries Play services, so run() belongs off the main
    // thread.
    try {
      AdvertisingIdClient.Info advertisingIdInfo =
          AdvertisingIdClient.getAdvertisingIdInfo(this.context);
      // With tracking limited, sessionId is left as it was.
      if (!advertisingIdInfo.isLimitAdTrackingEnabled()) {
        VideoTrackerCreator.sessionId = advertisingIdInfo.getId();
        TrackerUtil.logIdMessage(3, "Util", this,
            "Retrieved Advertising ID = " + VideoTrackerCreator.sessionId);
        return;
      }
      TrackerUtil.logIdMessage(3, "Util", this, "User has limited ad tracking");
    } catch (Exception exc) {
      ErrorReporter.logError(exc);
    }
  }
}
