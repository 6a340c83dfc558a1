// Stand-in for InMobi's SDK entry point: keeps the account id it was initialised with and the consent given, and
// hands the context and the account id to the SDK's internal holders.
package com.inmobi.sdk;

import android.content.Context;

import com.inmobi.commons.sdk.SdkContext;
import com.inmobi.commons.sdk.SdkInfo;

import org.json.JSONObject;

public class InMobiSdk {
    private static String accountId;
    private static JSONObject consent;

    public static void init(Context context, String accountId, JSONObject consent) {
        InMobiSdk.accountId = accountId;
        InMobiSdk.consent = consent;
        SdkContext.setContext(context);
        SdkInfo.setAccountId(accountId);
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
