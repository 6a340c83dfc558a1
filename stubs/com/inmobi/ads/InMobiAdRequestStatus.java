// Stand-in for InMobi's request status (outside code): why a load failed, with its message.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    private final StatusCode statusCode;
    private String message;

    public InMobiAdRequestStatus(StatusCode statusCode) {
        this.statusCode = statusCode;
        this.message = statusCode.name();
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public void setCustomMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public enum StatusCode {
        NETWORK_UNREACHABLE,
        NO_FILL,
        REQUEST_INVALID,
        INTERNAL_ERROR,
        REQUEST_TIMED_OUT,
        SERVER_ERROR,
        GDPR_COMPLIANCE_ENFORCED
    }
}
