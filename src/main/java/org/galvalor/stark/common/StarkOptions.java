/*
 * Carries optional SDK settings assembled through the nested Builder: callers chain setters on a
 * Builder, then build() wraps that same Builder instance, and every getter of StarkOptions reads
 * the Builder's fields directly. Because the Builder is kept rather than copied, calling its
 * setters after build() changes what the built options report. The source list is what
 * StarkSDK.init walks to create and initialize each ad source. The two nested interfaces let the
 * host app decide, per placement and ad type, whether an ad may load, and whether click_extra data
 * may update.
 */
package org.galvalor.stark.common;

import java.util.ArrayList;

import org.galvalor.stark.nativeads.CustomEventType;

/**
 * Configuration parameters that can optionally be passed when initializing the Stark SDK.
 */
public class StarkOptions {

    private Builder mBuilder;

    /**
     * Package-private, so code outside this package obtains options only through Builder.build().
     */
    StarkOptions(Builder builder) {
        mBuilder = builder;
    }


    /**
     * @return true if the network should be checked before each ad request
     */
    public boolean shouldCheckNetworkBeforeRequestAd() {
        return mBuilder.bCheckNetworkBeforeRequestAd;
    }


    /**
     * Null unless setStarkSDKSub was called; StarkSDK.init skips the hook in that case.
     */
    public StarkSDKSub shouldStarkSDKSub() {
        return mBuilder.mStarkSDKSub;
    }

    public ArrayList<CustomEventType> getSourcesListInit() {
        return mBuilder.mSourcesList;
    }

    /**
     * Null unless setAllowLoaderAdListener was called.
     */
    public IAllowLoaderAdListener shouldIAllowLoaderAd() {
        return mBuilder.mIAllowLoaderAdListener;
    }


    /**
     * @return true : update click_extra data
     */
    @Deprecated
    public boolean isClickExtraDataUpdateEnable() {
        // False when no manager was set; otherwise the manager's answer decides.
        return mBuilder.clickExtraDataUpdateManager != null && mBuilder.clickExtraDataUpdateManager.isAllowUpdate();
    }

    /**
     * mId and mKey are public, non-final fields set once per constant; toString() returns the
     * constant name, e.g. TYPE_REWARD, not mKey.
     */
    public enum StarkAdType {
        TYPE_NATIVE(0,"STARK_NATIVE"),
        TYPE_NATIVE_BANNER(1,"STARK_NATIVE_BANNER"),
        TYPE_INTERSTITIAL(2,"STARK_INTERSTITIAL"),
        TYPE_REWARD(3,"STARK_REWARD");

        public int mId;

        public String mKey;

        StarkAdType(int i, String s) {
            mId = i;
            mKey = s;
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * Decides whether an ad may be loaded for the given placement and ad type.
     */
    public interface IAllowLoaderAdListener {
        boolean isAllowLoaderAd(String placeId, StarkAdType starkAdType);
    }


    public interface ClickExtraDataUpdateManager {
        /**
         * Decides whether click_extra data may be updated.
         */
        boolean isAllowUpdate();
    }


    public static final class Builder {
        private boolean bCheckNetworkBeforeRequestAd;

        private StarkSDKSub mStarkSDKSub;

        /**
         * The constructor adds ATHENE_OFFER, so a default Builder yields a one-element list;
         * duplicates are not filtered, so adding ATHENE_OFFER again lists it twice.
         */
        private ArrayList<CustomEventType> mSourcesList = new ArrayList<>();

        private IAllowLoaderAdListener mIAllowLoaderAdListener;

        @Deprecated
        private ClickExtraDataUpdateManager clickExtraDataUpdateManager;

        public Builder() {
            addInitSource(CustomEventType.ATHENE_OFFER);
        }

        public Builder setCheckNetworkBeforeRequestAd(boolean bCheckNetworkBeforeRequestAd) {
            this.bCheckNetworkBeforeRequestAd = bCheckNetworkBeforeRequestAd;
            return this;
        }


        public Builder setStarkSDKSub(StarkSDKSub mStarkSDKSub) {
            this.mStarkSDKSub = mStarkSDKSub;
            return this;
        }

        public Builder addInitSource(CustomEventType eventType) {
            mSourcesList.add(eventType);
            return this;
        }

        /**
         * Adds only when bValue is true, so a caller can pass a feature flag instead of wrapping
         * the call in an if.
         */
        public Builder addInitSource(CustomEventType eventType, boolean bValue) {
            if (bValue) {
                mSourcesList.add(eventType);
            }
            return this;
        }

        public Builder setAllowLoaderAdListener(IAllowLoaderAdListener iAllowLoaderAdListener) {
            this.mIAllowLoaderAdListener = iAllowLoaderAdListener;
            return this;
        }

        @Deprecated
        public Builder setClickExtraDataUpdateManager(ClickExtraDataUpdateManager clickExtraDataUpdateManager) {
            this.clickExtraDataUpdateManager = clickExtraDataUpdateManager;
            return this;
        }

        public StarkOptions build() {
            return new StarkOptions(this);
        }
    }
}
