// Stand-in for the G3 campaign that impression and click reports carry.
package com.tools.g3;

public class UnionAdCampaign {
    String packageName, impressionUrl, clickUrl;
    long redirectTimeOut;

    public void setPackageName(String v) { packageName = v; }
    public void setImpressionUrl(String v) { impressionUrl = v; }
    public void setClickUrl(String v) { clickUrl = v; }
    public void setRedirectTimeOut(long v) { redirectTimeOut = v; }
}
