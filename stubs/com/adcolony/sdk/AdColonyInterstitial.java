// Stand-in for an AdColony interstitial: show plays opened, the reward (to the global reward listener) and closed.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final String zoneId;
    private AdColonyInterstitialListener listener;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public boolean isExpired() {
        return listener == null;
    }

    public boolean show() {
        AdColonyInterstitialListener l = listener;
        if (l == null) return false;
        listener = null;
        l.onOpened(this);
        AdColonyRewardListener rewardListener = AdColony.rewardListener;
        if (rewardListener != null) rewardListener.onReward(new AdColonyReward(zoneId));
        l.onClosed(this);
        return true;
    }

    public boolean destroy() {
        listener = null;
        return true;
    }
}
