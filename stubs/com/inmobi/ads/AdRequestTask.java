// Stand-in for the InMobi ad SDK's network request (outside code): no ad server can be reached, so it reports that.
package com.inmobi.ads;

import com.inmobi.commons.core.network.NetworkError;
import com.inmobi.commons.core.network.NetworkResponse;

final class AdRequestTask {
    interface NetworkResponseListener {
        void onAdResponse(AdFetchResult result);

        void onAdFailure(AdFetchResult result);
    }

    private final AdRequestData request;
    private final NetworkResponseListener listener;

    AdRequestTask(AdRequestData request, NetworkResponseListener listener) {
        this.request = request;
        this.listener = listener;
    }

    /** Answers on a background thread, as the real request does. */
    void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetworkResponse response = new NetworkResponse(null,
                        new NetworkError(NetworkError.ErrorCode.NETWORK_UNAVAILABLE_ERROR, "Ad server not reachable"));
                listener.onAdFailure(new AdFetchResult(request, response));
            }
        }).start();
    }
}
