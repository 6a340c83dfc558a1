/*
 * Callback that receives an integer event id with its Bundle payload.
 */
package org.b.events.listener;

import android.os.Bundle;

public interface BundleListener {

    void onEvent(int eventId, Bundle bundle);
}
