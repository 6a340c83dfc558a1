/*
 * For ATHENE_OFFER ads, builds a UnionAdCampaign from values in the ad's extras map and sends
 * impressions and clicks to AdHelper with it. For any other custom event type, campaign stays null
 * and both tracking methods only log.
 */
package org.galvalor.stark.nativeads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tools.athene.AdHelper;
import com.tools.athene.UnionAdCampaign;

import java.util.Map;

public class UnionAdEventHandler {
    private UnionAdCampaign campaign;
    private Context context;

    public UnionAdEventHandler(Context context, StaticNativeAd nativeAd) {
        this.context = context;
        if (nativeAd.getCustomEventType() == CustomEventType.ATHENE_OFFER) {
            campaign = new UnionAdCampaign();
            Map<String, Object> extras = nativeAd.getExtras();
            // Each value is cast from the extras map; a missing key gives null, and a value of
            // another type throws ClassCastException.
            String appPkgName = (String) extras.get("athene_package_name");
            String adTypeString = (String) extras.get("athene_content_type");
            String adId = (String) extras.get("athene_ad_id");
            String clickUrl = (String) extras.get("athene_click_url");
            String sourceTyoeString = (String) extras.get("athene_sourceType");
            String downloadUrl = (String) extras.get("athene_download_url");
            String description = (String) extras.get("athene_ad_description");
            String tags = (String) extras.get("athene_ad_tags");
            String clickTracking = (String) extras.get("athene_clickTracking");
            String impressionUrl = (String) extras.get("athene_impression_url");
            // The two array extras must be stored as String[] for these casts to succeed.
            String[] impressionUrlArray = (String[]) extras.get("athene_impression_url_array");
            String[] clickTrackingArray = (String[]) extras.get("athene_clickTracking_array");
            // Defaults to 0 when the content-type string is not numeric; Integer.valueOf also
            // throws NumberFormatException for null, so a missing key yields 0 as well.
            Integer contentType = 0;
            try {
                contentType = Integer.valueOf(adTypeString);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Without a request parameter, the literal strings "sessionId" and "placementId" are
            // used in place of real values.
            campaign.setSessionId(nativeAd.getRequestParameter() != null ? nativeAd.getRequestParameter().sessionId : "sessionId");
            campaign.setPlacementId(nativeAd.getRequestParameter() != null ? nativeAd.getRequestParameter().placementId : "placementId");
            campaign.setPackageName(appPkgName);
            campaign.setAdId(adId);
            campaign.setClickUrl(clickUrl);
            campaign.setContentType(contentType);
            campaign.setImpressionUrl(impressionUrl);
            campaign.setRedirectTimeOut(45000L);
            campaign.setImpressionTrackingArray(impressionUrlArray);
            // Same fallback to 0 as the content type when the source type is missing or not
            // numeric.
            Integer sourceType = 0;
            try {
                sourceType = Integer.valueOf(sourceTyoeString);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            campaign.setSourceType(sourceType);
            campaign.setClickTrackingArray(clickTrackingArray);
            campaign.setClickTracking(clickTracking);
            campaign.setDescription(description);
            // Tags are comma-separated, for example "a,b" becomes ["a","b"]; null or empty tags
            // leave app tags unset.
            if (!TextUtils.isEmpty(tags)) {
                String[] tagsString = tags.split(",");
                if (tagsString != null && tagsString.length > 0) {
                    campaign.setAppTags(tagsString);
                }
            }
        }
    }


    /**
     * Only logs when the ad was not an ATHENE_OFFER, because campaign is null then.
     */
    public void trackImpression() {
        Log.i("UnionAdEventHandler", "onImpression");
        if (campaign != null) {
            AdHelper.trackImpression(context, campaign);
        }
    }

    /**
     * As with impressions, clicks reach AdHelper only when a campaign was built.
     */
    public void trackClick() {
        Log.i("UnionAdEventHandler", "onClick");
        if (campaign != null) {
            AdHelper.handleClick(context, campaign);
        }
    }
}
