// Stand-in for MoPub's load errors.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NETWORK_INVALID_STATE,
    NO_FILL,
    INTERNAL_ERROR,
    SERVER_ERROR
}
