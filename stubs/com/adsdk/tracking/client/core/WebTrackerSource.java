// Stand-in for the measurement SDK's tracker source (outside code): builds the real tracker once the SDK is on.
package com.adsdk.tracking.client.core;

import com.adsdk.tracking.client.core.base.util.Optional;

interface WebTrackerSource {
    Optional newTracker();
}
