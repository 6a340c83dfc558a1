/*
 * Failure reasons passed to RewardAdapterListener.onRewardAdFailed. Each constant pairs a numeric
 * code string with a readable message. toString returns the message, so logging a constant prints
 * that text.
 */
package org.galvalor.stark.reward;

public enum RewardErrorCode {

    RESULT_0K("200", "result ok"),

    /**
     * Codes 1000 to 1018 cover image, network, server, lookup and request-rate failures;
     * CustomEventRewardLoader reports only REWARD_ADAPTER_NOT_FOUND and UNSPECIFIED.
     */
    IMAGE_DOWNLOAD_FAILURE("1000", "Unable to download images associated with ad."),
    IMAGE_URL_EMPTY("1001", "Need to prepare image but the url is empty."),
    CONNECTION_ERROR("1002", "The ad request was unsuccessful due to network connectivity."),
    UNSPECIFIED("1003", "Unspecified error occurred."),
    INVALID_PARAMETER("1004", "Invalid parameter"),
    NETWORK_RETURN_NULL_RESULT("1005", "return null result"),
    NETWORK_INVALID_REQUEST("1006", "Third-party network received invalid request."),
    NETWORK_TIMEOUT("1007", "Third-party network failed to respond in a timely manner."),
    NETWORK_NO_FILL("1008", "Third-party network failed to provide an ad"),
    LOAD_TOO_FREQUENTLY("1009", "Ad was re-loaded too frequently"),
    NETWORK_INVALID_INTERNAL_STATE("1010", "Third-party network failed due to invalid internal state."),
    SERVER_ERROR("1011", "Server Error"),
    REWARD_ADAPTER_NOT_FOUND("1012", "Unable to find Custom Event Reward."),
    REWARD_RENDERER_CONFIGURATION_ERROR("1013", "A required renderer was not registered for"
            + " the Custom Event Reward."),

    NULL_CONTEXT("1014", "Weak reference to Activity Context in StarkInterstitial became null"),
    DUPLICATE_AD("1015", "Duplicate ad."),
    FORBIDDEN_REQUEST_DUPLICATE("1016", "Same ad appears too much times,request is forbidden"),

    NO_APPKEY("1017", "pls MntInterstitial.setAppKey and call MntInterstitial.initInterstitialAd"),

    LOADER_CANCEL("1018", "Interstitial Adapter load Canceled"),

    /**
     * Codes 1019 to 1029 describe initialization, argument, storage, device id and playback
     * failures of one video SDK.
     */
    NOT_INITIALIZED("1019", "An attempt to show an ad was made before Unity Ads was initialized."),
    INITIALIZE_FAILED("1020", "Some condition prevented Unity Ads from being initialized."),
    INVALID_ARGUMENT("1021", "An invalid value was passed to the Unity Ads API."),
    VIDEO_PLAYER_ERROR("1022", "An error was encountered during video playback."),
    INIT_SANITY_CHECK_FAIL("1023",
            "The device environment sanity check failed. Unity Ads will not function."),
    AD_BLOCKER_DETECTED("1024",
            "An ad blocker was detected running on device. Unity Ads will not function."),
    FILE_IO_ERROR("1025", "An error occurred while attempting to write a file to device storage."),
    DEVICE_ID_ERROR("1026",
            "The device ID was not found or was invalid. Unity Ads will not function."),
    SHOW_ERROR("1027", "An attempt to show an ad failed before the video started."),
    INTERNAL_ERROR("1028", "Some other internal error occurred."),

    GAMEID_ERROR("1029", "gameId can not be null."),

    CONTEXT_ERROR("1030", "context cannot be cast to android.app.Activity"),
    ACTIVITY_ERROR("1031", "Activity cannot be null"),
    REQUEST_NOT_FILLED_ERROR("1032",
            "Called in response to an ad request when the request failed to fill."),

    /**
     * There is no code 1033, so a code cannot be derived from a constant's ordinal; use the code
     * field.
     */
    ADMOB_IS_ALREADY_LOADED("1034", "admob ad is already loaded"),

    DISPLAY_IO_INIT_ERROR("1035", "Display.IO ad initialization error"),

    DISPLAY_IO_SHOW_ERROR("1036", "Display.IO show ad is fail"),
    ;

    /**
     * These fields are public and not final, so a change made through one reference is seen by
     * every user of that constant.
     */
    public String code;
    public String message;

    RewardErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * toString is final and returns the message, not the constant name; use name() to get the
     * identifier.
     */
    @Override
    public final String toString() {
        return message;
    }
}
