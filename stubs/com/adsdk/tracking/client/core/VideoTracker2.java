// Stand-in for the measurement SDK's base video tracker (outside code): a video tracker's hidden WebView session.
package com.adsdk.tracking.client.core;

abstract class VideoTracker2 implements InteractionListener {
    WebAdSession session;
}
