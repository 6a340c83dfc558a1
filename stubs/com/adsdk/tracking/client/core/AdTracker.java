// Stand-in for the measurement SDK's ad listener type (outside code): only the type a video tracker is handed.
package com.adsdk.tracking.client.core;

public interface AdTracker {
}
