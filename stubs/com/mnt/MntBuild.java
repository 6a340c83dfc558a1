// Stand-in for an mnt (Bat) load request: placement, ad type, listener, count and creative sizes.
package com.mnt;

import android.content.Context;

public class MntBuild {
    final String placementId;
    final IAdListener listener;

    MntBuild(Builder builder) {
        this.placementId = builder.placementId;
        this.listener = builder.listener;
    }

    public static class Builder {
        private final String placementId;
        private final IAdListener listener;
        private int adsNum = 1;
        private String[] creatives;

        public Builder(Context context, String placementId, int adType, IAdListener listener) {
            this.placementId = placementId;
            this.listener = listener;
        }

        public Builder setAdsNum(int adsNum) {
            this.adsNum = adsNum;
            return this;
        }

        public Builder setCreatives(String[] creatives) {
            this.creatives = creatives;
            return this;
        }

        public MntBuild build() {
            return new MntBuild(this);
        }
    }
}
