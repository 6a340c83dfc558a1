// Stand-in for the PubNative mediation request. Its listener has no callbacks, so a request never answers.
package net.pubnative.mediation.request;

import android.content.Context;

public class PubnativeNetworkRequest {
    private Listener listener;

    public void start(Context context, String appToken, String placementName, Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
    }
}
