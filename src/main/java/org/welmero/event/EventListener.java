/*
 * Callback that receives each reported event's id, tag and Bundle payload.
 */
package org.welmero.event;

import android.os.Bundle;

public interface EventListener {
  void onEvent(int eventID, String tag, Bundle extra);
}
