/*
 * Sends reward tracking events to the StarkSDK analytics builder through StarkLogger. Click events
 * take the flushImmediately path, other events are sent normally, and the context is not used.
 */
package com.sylatec;

import android.content.Context;
import android.os.Bundle;

class RewardEventsBridge implements org.galvalor.stark.reward.tracking.TrackerRegistry.TrackListener {
    final AppApplication application;

    RewardEventsBridge(AppApplication application) {
        this.application = application;
    }

    @Override
    public void sendEvent(Context context, int event, Bundle params) {
        StarkLogger.logEvent(event, params);
    }

    @Override
    public void sendClickEvent(Context context, int event, Bundle params) {
        StarkLogger.logEventAndFlush(event, params);
    }
}
