// Stand-in for MoPub's load errors.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NETWORK_INVALID_STATE,
    NO_FILL,
    INTERNAL_ERROR,
    SERVER_ERROR,
    NETWORK_NO_FILL,
    WARMUP,
    NETWORK_TIMEOUT,
    ADAPTER_CONFIGURATION_ERROR,
    NO_CONNECTION
}
