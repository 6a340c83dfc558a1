// Stand-in for the Athene campaign that impression and click reports carry.
package com.tools.athene;

public class UnionAdCampaign {
    String sessionId, placementId, packageName, adId, clickUrl, impressionUrl, clickTracking, description;
    int contentType, sourceType;
    long redirectTimeOut;
    String[] impressionTrackingArray, clickTrackingArray, appTags;

    public void setSessionId(String v) { sessionId = v; }
    public void setPlacementId(String v) { placementId = v; }
    public void setPackageName(String v) { packageName = v; }
    public void setAdId(String v) { adId = v; }
    public void setClickUrl(String v) { clickUrl = v; }
    public void setContentType(int v) { contentType = v; }
    public void setImpressionUrl(String v) { impressionUrl = v; }
    public void setRedirectTimeOut(long v) { redirectTimeOut = v; }
    public void setImpressionTrackingArray(String[] v) { impressionTrackingArray = v; }
    public void setSourceType(int v) { sourceType = v; }
    public void setClickTrackingArray(String[] v) { clickTrackingArray = v; }
    public void setClickTracking(String v) { clickTracking = v; }
    public void setDescription(String v) { description = v; }
    public void setAppTags(String[] v) { appTags = v; }
}
