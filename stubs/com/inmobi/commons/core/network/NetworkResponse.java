// Stand-in for the InMobi ad SDK's network response (outside code): the body, or the error when there is one.
package com.inmobi.commons.core.network;

public final class NetworkResponse {
    private final String responseBody;
    public final NetworkError error;

    public NetworkResponse(String responseBody, NetworkError error) {
        this.responseBody = responseBody;
        this.error = error;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
