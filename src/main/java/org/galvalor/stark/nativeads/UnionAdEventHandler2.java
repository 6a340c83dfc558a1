/*
 * Builds a UnionAdCampaign from a union-network native ad's extras: package name, impression and
 * click URLs, and a redirect timeout of 60 * 1000. It forwards impression and click events to the
 * UnionAdHelper and UnionAdClickHandler library calls. For ads whose custom event type is not a
 * union ad, no campaign is created, so both report methods only log.
 */
package org.galvalor.stark.nativeads;

import android.content.Context;
import android.util.Log;

import com.tools.g3.UnionAdCampaign;
import com.tools.g3.UnionAdClickHandler;
import com.tools.g3.UnionAdHelper;

import java.util.Map;

public class UnionAdEventHandler2 {
    private UnionAdCampaign campaign;
    private Context context;

    public UnionAdEventHandler2(Context context, StaticNativeAd nativeAd) {
        this.context = context;
        //Handle union network data
        if (nativeAd.getCustomEventType().isUnionAd()) {
            campaign = new UnionAdCampaign();
            Map<String, Object> extras = nativeAd.getExtras();
            // Extras values are cast to String; a missing key gives null, which is set on the
            // campaign as is.
            String packageName = (String) extras.get("union_package_name");
            String impressionUrl = (String) extras.get("union_impression_url");
            String clickUrl = (String) extras.get("union_click_url");
            campaign.setPackageName(packageName);
            campaign.setImpressionUrl(impressionUrl);
            campaign.setClickUrl(clickUrl);
            campaign.setRedirectTimeOut(60 * 1000);
        }
    }

    public void reportImpression() {
        Log.i("UnionAdEventHandler", "onImpression");
        if (campaign != null) {
            UnionAdHelper.reportImpression(context, campaign);
        }
    }

    public void reportClick() {
        Log.i("UnionAdEventHandler", "onClick");
        if (campaign != null) {
            UnionAdClickHandler.handleClick(context, campaign);
        }
    }
}
