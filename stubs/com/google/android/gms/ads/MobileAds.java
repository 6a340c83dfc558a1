// Stand-in for Google Mobile Ads' entry point: one rewarded video ad object per application.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.Map;
import java.util.WeakHashMap;

public class MobileAds {
    private static final Map<Context, RewardedVideoAd> rewardedVideoAds = new WeakHashMap<>();

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        Context app = context.getApplicationContext();
        RewardedVideoAd ad = rewardedVideoAds.get(app);
        if (ad == null) {
            ad = new RewardedVideoAd();
            rewardedVideoAds.put(app, ad);
        }
        return ad;
    }
}
