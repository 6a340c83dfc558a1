// Stand-in for the InMobi ad SDK's account info (outside code): the account id the SDK was started with.
package com.inmobi.commons.sdk;

public final class SdkInfo {
    private static String accountId;

    /** Called when the SDK starts (the public InMobiSdk.init). */
    public static void setAccountId(String accountId) {
        SdkInfo.accountId = accountId;
    }

    public static String getAccountId() {
        return accountId;
    }
}
