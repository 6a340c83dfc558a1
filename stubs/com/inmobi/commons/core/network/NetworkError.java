// Stand-in for the InMobi ad SDK's network error (outside code): an error code and its message.
package com.inmobi.commons.core.network;

public final class NetworkError {
    public enum ErrorCode {
        NETWORK_UNAVAILABLE_ERROR(0), BAD_REQUEST(400), GDPR_COMPLIANCE_ENFORCED(451),
        HTTP_INTERNAL_SERVER_ERROR(500), HTTP_NOT_IMPLEMENTED(501), HTTP_BAD_GATEWAY(502),
        HTTP_SERVER_NOT_AVAILABLE(503), HTTP_GATEWAY_TIMEOUT(504), HTTP_VERSION_NOT_SUPPORTED(505);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public final ErrorCode code;
    public final String message;

    public NetworkError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }
}
