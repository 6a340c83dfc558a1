// Stand-in for MoPub's static native ad: the assets a fill carries.
package com.mopub.nativeads;

public class StaticNativeAd extends BaseNativeAd {
    String title, text, callToAction, mainImageUrl, iconImageUrl;
    Double starRating;

    public String getTitle() { return title; }
    public String getText() { return text; }
    public String getCallToAction() { return callToAction; }
    public String getMainImageUrl() { return mainImageUrl; }
    public String getIconImageUrl() { return iconImageUrl; }
    public Double getStarRating() { return starRating; }
}
