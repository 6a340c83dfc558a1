/*
 * Turns consent broadcasts into the stored personalized-ad flag by calling
 * StarkAdSupport.setPersonalizedAdEnable, which persists the value and notifies listeners. The
 * action picks the rule: personalized-ad agreement reads a data id, a status and a guide flag,
 * while terms agreement reads a type and a Europe flag. Missing extras fall back to the defaults
 * passed to each getter, so a bare intent can still change the flag.
 */
package org.galvalor.stark.support.adbase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class GdprReceiver extends BroadcastReceiver {
    private static final String TAG = "GdprReceiver";

    public static final String GDPR_ACTION_PERSONALIZED_AD_AGREE = "fantasy.google.ad.agree";
    public static final String GDPR_ACTION_PERSONALIZED_AD_DISAGREE = "fantasy.google.ad.disagree";
    public static final String GDPR_ACTION_TERMS_AGREE = "action.fantasy.agree";

    /**
     * Compared with the extra_type string, not an int, so a sender must put the type as a String.
     */
    public static final String GDPR_ACTION_TERMS_TYPE_AGREE = "1";

    private static final String GDPR_ACTION_EXTRA_KEY = "extra_dataid";

    private static final String GDPR_ACTION_EXTRA_MD_2001 = "MDS_2001";
    private static final String GDPR_ACTION_EXTRA_MD_2002 = "MDS_2002";
    private static final String GDPR_ACTION_EXTRA_MD_2003 = "MDS_2003";
    private static final String GDPR_ACTION_EXTRA_MD_2004 = "MDS_2004";

    public static final String EXTRA_GUIDE = "extra_fantasy_guide";
    public static final String EXTRA_STATUS = "extra_status";

    public static final int STATUS_DISABLE = 0;
    public static final int STATUS_ENABLE = 1;

    private static final String GDPR_ACTION_TERMS_EXTRA_TYPE_KEY = "extra_type";
    private static final String GDPR_ACTION_TERMS_EXTRA_EU_KEY = "extra_europe";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        // Example: data id MDS_2001 with no status extra defaults to STATUS_ENABLE and enables
        // personalized ads; any status other than 1 disables them.
        if (GDPR_ACTION_PERSONALIZED_AD_AGREE.equals(action)) {
            boolean isGuide = intent.getBooleanExtra(EXTRA_GUIDE, false);
            String extra = intent.getStringExtra(GDPR_ACTION_EXTRA_KEY);
            int status = intent.getIntExtra(EXTRA_STATUS, STATUS_ENABLE);
            if (!TextUtils.isEmpty(extra)) {
                if (GDPR_ACTION_EXTRA_MD_2001.equals(extra) || GDPR_ACTION_EXTRA_MD_2003.equals(extra)) {
                    if (status == STATUS_ENABLE) {
                        StarkAdSupport.setPersonalizedAdEnable(context, true);
                    } else {
                        StarkAdSupport.setPersonalizedAdEnable(context, false);
                    }
                } else if (GDPR_ACTION_EXTRA_MD_2002.equals(extra) || GDPR_ACTION_EXTRA_MD_2004.equals(extra)) {
                    if (isGuide) {
                        StarkAdSupport.setPersonalizedAdEnable(context, false);
                    }
                }
            }

        } else if (GDPR_ACTION_PERSONALIZED_AD_DISAGREE.equals(action)) {

        } else if (GDPR_ACTION_TERMS_AGREE.equals(action)) {
            String type = intent.getStringExtra(GDPR_ACTION_TERMS_EXTRA_TYPE_KEY);
            boolean europe = intent.getBooleanExtra(GDPR_ACTION_TERMS_EXTRA_EU_KEY, false);
            // Example: type "1" with no Europe extra counts as outside Europe and enables
            // personalized ads; with extra_europe true nothing changes here.
            if (!TextUtils.isEmpty(type) && TextUtils.equals(GDPR_ACTION_TERMS_TYPE_AGREE, type)) {
                if (!europe) {
                    StarkAdSupport.setPersonalizedAdEnable(context, true);
                }
            }
        }
    }
}
