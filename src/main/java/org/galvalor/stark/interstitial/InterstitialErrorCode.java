/*
 * Failure and success codes passed to load listeners and to result reporting, each carrying a
 * numeric code string and a readable message. Because toString returns the message, logging or
 * string concatenation shows the message rather than the constant name.
 */
package org.galvalor.stark.interstitial;

public enum  InterstitialErrorCode {

    /**
     * for GP status is 200
     */
    RESULT_0K("200","result ok"),

    /**
     * Custom Event Exception
     */
    IMAGE_DOWNLOAD_FAILURE("1000", "Unable to download images associated with ad."),
    IMAGE_URL_EMPTY("1001", "Need to prepare image but the url is empty."),
    CONNECTION_ERROR("1002", "The ad request was unsuccessful due to network connectivity."),
    /**
     * Reported when adapter creation or loading throws.
     */
    UNSPECIFIED("1003", "Unspecified error occurred."),
    /**
     * SerialLoader reports this when started with an empty network list.
     */
    INVALID_PARAMETER("1004", "Invalid parameter"),
    NETWORK_RETURN_NULL_RESULT("1005","return null result"),

    /**
     * third party network status
     */
    NETWORK_INVALID_REQUEST("1006", "Third-party network received invalid request."),
    /**
     * SerialLoader sends this when its load timer fires; the remaining networks are not tried.
     */
    NETWORK_TIMEOUT("1007", "Third-party network failed to respond in a timely manner."),
    NETWORK_NO_FILL("1008", "Third-party network failed to provide an ad"),
    LOAD_TOO_FREQUENTLY("1009", "Ad was re-loaded too frequently"),
    NETWORK_INVALID_INTERNAL_STATE("1010", "Third-party network failed due to invalid internal state."),
    
    /**
     * ad load error in server
     */
    SERVER_ERROR("1011", "Server Error"),

    /**
     * adapter/renderer status
     */
    INTERSTITIAL_ADAPTER_NOT_FOUND("1012", "Unable to find Custom Event Interstitial."),
    INTERSTITIAL_RENDERER_CONFIGURATION_ERROR("1013", "A required renderer was not registered for the Custom Event Interstitial."),
    /**
     * SerialLoader uses this whenever its weak context reference has been cleared.
     */
    NULL_CONTEXT("1014", "Weak reference to Activity Context in StarkInterstitial became null"),

    /**
     * request time
     */
    DUPLICATE_AD("1015", "Duplicate ad."),
    FORBIDDEN_REQUEST_DUPLICATE("1016", "Same ad appears too much times,request is forbidden"),

    /**
     * not set app key
     */
    NO_APPKEY("1017", "pls MntInterstitial.setAppKey and call MntInterstitial.initInterstitialAd"),
    /**
     * Reported when a loader is destroyed mid-load, only while its context is still available.
     */
    LOADER_CANCEL("1018", "Interstitial Adapter load Canceled"),

    /**
     * GDPR restriction
     */
    GDPR_COMPLIANCE_ENFORCED("1020","Current request is not GDPR compliant."),


    INIT_NOT_COMLETE("1021","init has not complete"),
    AD_LOAD_TO0_FREQ("1022","ad load too freq"),
    NO_AD("1023","no ad now"),
    
    SDK_VERSION_NOT_SUPPORT("1024","Device SDK Version older than 16"),
    ;

    private InterstitialErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Callers read this field directly; it holds the code as a string, not a number.
     */
    public String code;
    public String message;


    public final String toString() {
        return this.message;
    }
}
