// Stand-in for the InMobi ad SDK's request status (outside code): the status code and its message.
package com.inmobi.ads;

public final class InMobiAdRequestStatus {
    public enum StatusCode {
        NETWORK_UNREACHABLE, NO_FILL, REQUEST_INVALID, REQUEST_TIMED_OUT, INTERNAL_ERROR, SERVER_ERROR,
        GDPR_COMPLIANCE_ENFORCED
    }

    private final StatusCode statusCode;
    private String message;

    public InMobiAdRequestStatus(StatusCode statusCode) {
        this.statusCode = statusCode;
        this.message = statusCode.name();
    }

    public void setCustomMessage(String message) {
        this.message = message;
    }
}
