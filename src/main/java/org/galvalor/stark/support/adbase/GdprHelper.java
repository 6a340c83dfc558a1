/*
 * Keeps one receiver for the three consent broadcast actions declared in GdprReceiver and
 * registers or unregisters it on the application context, so it is not tied to any activity's
 * lifetime.
 */
package org.galvalor.stark.support.adbase;

import android.content.Context;
import android.content.IntentFilter;

/**
 * 收集google 同意书数据 Consent
 */
public class GdprHelper {

    private Context mContext;

    private GdprReceiver mGdprReceiver;

    public GdprHelper(Context context) {
        this.mContext = context.getApplicationContext();
        this.mGdprReceiver = new GdprReceiver();
    }

    /**
     * 注册GDPR receiver
     */
    public void registerGDPR() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(GdprReceiver.GDPR_ACTION_PERSONALIZED_AD_AGREE);
            filter.addAction(GdprReceiver.GDPR_ACTION_PERSONALIZED_AD_DISAGREE);
            filter.addAction(GdprReceiver.GDPR_ACTION_TERMS_AGREE);
            // Exceptions from registering are only printed, so a failed registration leaves
            // consent broadcasts unheard without telling the caller.
            mContext.registerReceiver(mGdprReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 断开GDPR receiver
     */
    public void unregisterGDPR() {
        try {
            // Android throws when the receiver was never registered, for example if registerGDPR
            // failed or this runs twice; the catch swallows that.
            mContext.unregisterReceiver(mGdprReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
