/*
 * Hands analytics events to the EventListener held by the installed config, optionally gated by a
 * remotely configured rollout.
 */
package org.welmero.event;

import android.os.Bundle;

import org.c.a.device.RolloutBucket;
import org.welmero.RemoteConfigUtils;
import org.welmero.extention.PlanetNeptune;

public final class EventReporter {

  public static void sendEvent(int eventId, Bundle params, boolean report) {
    sendEvent(eventId, "neptune", params, report);
  }

  /**
   * When report is true, the event is dropped unless RolloutBucket places this device inside the
   * remote rollout value (default 10). When report is false, the rollout check is skipped. In both
   * cases the event is silently lost if no listener is set.
   */
  public static void sendEvent(int eventId, String tag, Bundle params, boolean report) {
    if (report) {
      int rollout = RemoteConfigUtils.getRemoteInt("yGMhWU0", 10);
      if (!RolloutBucket.isInRollout(PlanetNeptune.getAppContext(), rollout)) {
        return;
      }
    }

    EventListener listener = PlanetNeptune.getInstance().getConfig().getCache();
    if (listener != null) {
      listener.onEvent(eventId, tag, params);
    }
  }

}
