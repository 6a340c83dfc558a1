/*
 * Holds a single process-wide IEventsReporter that the event helpers fetch and call directly. The
 * static logEvent methods forward to that reporter and do nothing while none is installed, logging
 * the event code only when DEBUG is set.
 */
package org.galvalor.stark.interstitial.bodensee;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class InterstitialEventsReporter {

  public static boolean DEBUG;
  public static String TAG = DEBUG ? "InterstitialEventsReporter" : "";
  /**
   * Stays null until init is called, and every caller treats null as "reporting disabled".
   */
  private static IEventsReporter mEventsReporter = null;

  /**
   * Calling init again replaces the earlier reporter, and passing null turns reporting off.
   */
  public static synchronized void init(IEventsReporter reporter) {
    mEventsReporter = reporter;
  }

  /**
   * Reads the field without the lock that init takes.
   */
  public static IEventsReporter getReporter() {
    return mEventsReporter;
  }

  /**
   * Returns silently when no reporter is installed, so events passed here while the field is null
   * are dropped rather than queued.
   */
  public static void logEvent(Context context, int eventCode, Bundle payload) {
    if (DEBUG) {
      Log.d(TAG, "logEvent eventId = " + eventCode);
    }

    if (mEventsReporter != null) {
      mEventsReporter.logEvent(context, eventCode, payload);
    }
  }

  public static void logEventThenFlush(Context context, int eventCode, Bundle payload) {
    if (DEBUG) {
      Log.d(TAG, "logEventThenFlush eventId = " + eventCode);
    }

    if (mEventsReporter != null) {
      mEventsReporter.logEventThenFlush(context, eventCode, payload);
    }
  }

  public interface IEventsReporter {

    void logEvent(Context context, int eventCode, Bundle payload);

    void logEventThenFlush(Context context, int eventCode, Bundle extras);
  }

}
