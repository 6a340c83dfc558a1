// Stand-in for InMobi's SDK entry point: keeps the account id it was initialised with and the consent given.
package com.inmobi.sdk;

import android.content.Context;

import org.json.JSONObject;

public class InMobiSdk {
    private static String accountId;
    private static JSONObject consent;

    public static void init(Context context, String accountId, JSONObject consent) {
        InMobiSdk.accountId = accountId;
        InMobiSdk.consent = consent;
    }

    public static void updateGDPRConsent(JSONObject consent) {
        InMobiSdk.consent = consent;
    }

    public static boolean isInitialized() {
        return accountId != null;
    }

    public static String getAccountId() {
        return accountId;
    }
}
