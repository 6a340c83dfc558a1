// Stand-in for the Facebook Audience Network's internal error types: the one the adapter reads.
package com.facebook.ads.internal.protocol;

public enum AdErrorType {
    ERROR_MESSAGE(1003);

    private final int errorCode;

    AdErrorType(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
