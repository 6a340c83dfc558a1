// Stand-in for a Google Mobile Ads content ad: the base assets plus advertiser and logo.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

public class NativeContentAd extends NativeAd {
    public NativeContentAd(String adUnitId, AdListener adListener) {
        super(adUnitId, adListener);
    }

    public CharSequence getAdvertiser() {
        return "Advertiser";
    }

    public Image getLogo() {
        return image("logo");
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
