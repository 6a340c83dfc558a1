// Stand-in for InMobi's request status: why a load failed.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    private final StatusCode statusCode;

    public InMobiAdRequestStatus(StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return String.valueOf(statusCode);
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
