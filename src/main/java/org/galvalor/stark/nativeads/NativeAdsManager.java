/*
 * Configures and runs batch loading of native ads from several ad networks. The nested Builder
 * turns each for...Ad call into a NativeBundle (a network type, a weight and a map of string keys)
 * and adds it to an AdLoaderParameters.Builder. build() turns those parameters into a
 * BatchNativeAdsLoaderManager and wraps it. The resulting NativeAdsManager keeps no state of its
 * own: loading, the loading flag, the listener and cancellation all pass straight to that loader.
 * Networks and options must be added before build(), since that is the only point where the
 * parameters are built.
 */
package org.galvalor.stark.nativeads;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.galvalor.stark.common.AdSourceStrategy;
import org.galvalor.stark.nativeads.Listener.NativeAdsListener;
import org.galvalor.stark.nativeads.adapter.AdmobNativeType;

public class NativeAdsManager {
    /**
     * The loader that every call delegates to. In the shown code it is assigned only in the
     * constructor, so one manager always drives the same loader instance.
     */
    private BatchNativeAdsLoaderManager mBatchNativeAdsLoaderBridge;

    /**
     * Package-private, so callers outside the package obtain a manager through Builder.build().
     */
    NativeAdsManager(final BatchNativeAdsLoaderManager batchNativeAdsLoaderManager) {
        mBatchNativeAdsLoaderBridge = batchNativeAdsLoaderManager;
    }

    /**
     * Passes the requested batch size to the loader unchanged; no check on count, such as zero or
     * a negative value, is made here.
     */
    public void loadAds(int count) {
        mBatchNativeAdsLoaderBridge.loadAds(count);
    }

    public boolean isLoading() {
        return mBatchNativeAdsLoaderBridge.isLoading();
    }

    /**
     * The listener is stored by the loader, not by this class.
     */
    public void setNativeAdsListener(final NativeAdsListener nativeAdsListener) {
        mBatchNativeAdsLoaderBridge.setListener(nativeAdsListener);
    }

    /**
     * Cancels the loader but keeps the reference to it, so later calls on this manager still reach
     * the cancelled loader.
     */
    public void destroy() {
        mBatchNativeAdsLoaderBridge.cancel();
    }

    public static class Builder {
        /**
         * Timeout used by every overload that omits one; it is stored under
         * "native_timeout_duration" for each network.
         */
        private static final long DEFAULT_TIME_OUT = 15000L;
        private Context mContext;
        /**
         * Accumulates networks, filter and options until build(); getAdLoaderParametersBuilder
         * exposes this same instance.
         */
        private AdLoaderParameters.Builder mLoaderParameterBuilder;

        /**
         * The unit id goes to the parameters builder; the context is kept only for build().
         */
        public Builder(final Context context, final String unitId) {
            mContext = context;
            mLoaderParameterBuilder = new AdLoaderParameters.Builder(unitId);
        }

        public Builder forFacebookNativeAd(final String placementId) {
            return forFacebookNativeAd(placementId, DEFAULT_TIME_OUT);
        }

        public Builder forFacebookNativeAd(final String placementId, final long timeout) {
            // A weight of -1f is the default for every overload that takes none. It is stored
            // twice: as the NativeBundle weight and under "network_weight" in the map.
            return forFacebookNativeAd(placementId, timeout, -1f);
        }

        /**
         * Placement, timeout and weight go into a fresh map on each call, so bundles never share a
         * map. Example: forFacebookNativeAd("p1") stores placement_id=p1,
         * native_timeout_duration=15000 and network_weight=-1.0 under FACEBOOK_NATIVE.
         */
        public Builder forFacebookNativeAd(final String placementId, final long timeout, final float networkWeight) {
            Map<String, Object> pms = new HashMap<>();
            pms.put("placement_id", placementId);
            pms.put("native_timeout_duration", timeout);
            pms.put("network_weight", networkWeight);
            mLoaderParameterBuilder.addNativeNetwork(new NativeBundle(CustomEventType.FACEBOOK_NATIVE, networkWeight, pms));
            return this;
        }


        public Builder forAdmobNativeAd(final String placementId) {
            return forAdmobNativeAd(placementId, DEFAULT_TIME_OUT);
        }

        public Builder forAdmobNativeAd(final String placementId, final long timeout) {
            // Overloads without a type pass AdmobNativeType.ALL. The full form adds the type under
            // "admob_native_type" next to the common keys.
            return forAdmobNativeAd(placementId, timeout, -1f,AdmobNativeType.ALL);
        }

        public Builder forAdmobNativeAd(final String placementId, final long timeout, final AdmobNativeType admobNativeType) {
            return forAdmobNativeAd(placementId, timeout, -1f,admobNativeType);
        }

        public Builder forAdmobNativeAd(final String placementId, final AdmobNativeType admobNativeType) {
            return forAdmobNativeAd(placementId, DEFAULT_TIME_OUT, -1f,admobNativeType);
        }

        public Builder forAdmobNativeAd(final String placementId, final long timeout, final float networkWeight,final AdmobNativeType admobNativeType) {
            Map<String, Object> pms = new HashMap<>();
            pms.put("placement_id", placementId);
            pms.put("native_timeout_duration", timeout);
            pms.put("network_weight", networkWeight);
            pms.put("admob_native_type", admobNativeType);
            mLoaderParameterBuilder.addNativeNetwork(new NativeBundle(CustomEventType.ADMOB_NATIVE, networkWeight, pms));
            return this;
        }

        public Builder forAtheneAd(final String placementId) {
            return forAtheneAd(placementId, DEFAULT_TIME_OUT);
        }

        public Builder forAtheneAd(final String placementId, final long timeout) {
            return forAtheneAd(placementId, timeout, -1f);
        }

        public Builder forAtheneAd(final String placementId, final long timeout, final float networkWeight) {
            Map<String, Object> pms = new HashMap<>();
            pms.put("placement_id", placementId);
            pms.put("native_timeout_duration", timeout);
            pms.put("network_weight", networkWeight);
            mLoaderParameterBuilder.addNativeNetwork(new NativeBundle(CustomEventType.ATHENE_OFFER, networkWeight, pms));
            return this;
        }

        public Builder forUnionAd(final int entry, final int subType, final int position) {
            return forUnionAd(entry, subType, position, DEFAULT_TIME_OUT);
        }

        public Builder forUnionAd(final int entry, final int subType, final int position, final long timeout) {
            return forUnionAd(entry, subType, position, timeout, -1f);
        }

        /**
         * Union-style sources take three ints instead of a placement id, stored as union_entry_id,
         * union_subtype and union_position. The family-app, family-recommend and union-recommend
         * variants below build the same map and differ only in the CustomEventType.
         */
        public Builder forUnionAd(final int entry, final int subType, final int position, final long timeout, final float networkWeight) {
            Map<String, Object> pms = new HashMap<>();
            pms.put("union_entry_id", entry);
            pms.put("union_subtype", subType);
            pms.put("union_position", position);
            pms.put("native_timeout_duration", timeout);
            pms.put("network_weight", networkWeight);
            mLoaderParameterBuilder.addNativeNetwork(new NativeBundle(CustomEventType.UNION_OFFER, networkWeight, pms));
            return this;
        }

        public Builder forFamilyAppRecommendAd(final int entry, final int subType, final int position) {
            return forFamilyAppRecommendAd(entry, subType, position, DEFAULT_TIME_OUT);
        }

        public Builder forFamilyAppRecommendAd(final int entry, final int subType, final int position, final long timeout) {
            return forFamilyAppRecommendAd(entry, subType, position, timeout, -1f);
        }

        public Builder forFamilyAppRecommendAd(final int entry, final int subType, final int position, final long timeout, final float networkWeight) {
            Map<String, Object> pms = new HashMap<>();
            pms.put("union_entry_id", entry);
            pms.put("union_subtype", subType);
            pms.put("union_position", position);
            pms.put("native_timeout_duration", timeout);
            pms.put("network_weight", networkWeight);
            mLoaderParameterBuilder.addNativeNetwork(new NativeBundle(CustomEventType.FAMILY_APP_RECOMMEND, networkWeight, pms));
            return this;
        }

        public Builder forFamilyAppAd(final int entry, final int subType, final int position) {
            return forFamilyAppAd(entry, subType, position, DEFAULT_TIME_OUT);
        }

        public Builder forFamilyAppAd(final int entry, final int subType, final int position, final long timeout) {
            return forFamilyAppAd(entry, subType, position, timeout, -1f);
        }

        public Builder forFamilyAppAd(final int entry, final int subType, final int position, final long timeout, final float networkWeight) {
            Map<String, Object> pms = new HashMap<>();
            pms.put("union_entry_id", entry);
            pms.put("union_subtype", subType);
            pms.put("union_position", position);
            pms.put("native_timeout_duration", timeout);
            pms.put("network_weight", networkWeight);
            mLoaderParameterBuilder.addNativeNetwork(new NativeBundle(CustomEventType.FAMILY_APP_UNION, networkWeight, pms));
            return this;
        }

        public Builder forUnionRecommendAd(final int entry, final int subType, final int position) {
            return forUnionRecommendAd(entry, subType, position, DEFAULT_TIME_OUT);
        }

        public Builder forUnionRecommendAd(final int entry, final int subType, final int position, final long timeout) {
            return forUnionRecommendAd(entry, subType, position, timeout, -1f);
        }

        public Builder forUnionRecommendAd(final int entry, final int subType, final int position, final long timeout, final float networkWeight) {
            Map<String, Object> pms = new HashMap<>();
            pms.put("union_entry_id", entry);
            pms.put("union_subtype", subType);
            pms.put("union_position", position);
            pms.put("native_timeout_duration", timeout);
            pms.put("network_weight", networkWeight);
            mLoaderParameterBuilder.addNativeNetwork(new NativeBundle(CustomEventType.UNION_RECOMMEND_NATIVE, networkWeight, pms));
            return this;
        }

        public Builder forAppLovinAd(final String placementId) {
            return forAppLovinAd(placementId, DEFAULT_TIME_OUT);
        }

        public Builder forAppLovinAd(final String placementId, final long timeout) {
            return forAppLovinAd(placementId, timeout, -1f);
        }

        public Builder forAppLovinAd(final String placementId, final long timeout, final float networkWeight) {
            Map<String, Object> pms = new HashMap<>();
            pms.put("placement_id", placementId);
            pms.put("native_timeout_duration", timeout);
            pms.put("network_weight", networkWeight);
            mLoaderParameterBuilder.addNativeNetwork(new NativeBundle(CustomEventType.APP_LOVIN_NATIVE, networkWeight, pms));
            return this;
        }

        /**
         * Hands source selection to AdSourceStrategy with the strategy key and timeout, giving it
         * the same parameters builder that the for...Ad methods add to.
         */
        public Builder forNativeAdSourcesByStrategy(final String strategyKey, final long timeOut) {
            AdSourceStrategy.forNativeAdForAdSortByStrategy(this.mLoaderParameterBuilder, strategyKey, timeOut);
            return this;
        }

        public Builder forNativeAdSourcesByStrategy(final String strategyKey) {
            AdSourceStrategy.forNativeAdForAdSortByStrategy(this.mLoaderParameterBuilder, strategyKey, DEFAULT_TIME_OUT);
            return this;
        }

        /**
         * The filter is assigned before delegating, so it is already on the parameters builder
         * when AdSourceStrategy runs. A later call replaces it, and a null filter overwrites any
         * earlier one.
         */
        public Builder forNativeAdSourcesByStrategy(String strategyKey, HashSet<String> filter) {
            this.mLoaderParameterBuilder.mFilterAdSources = filter;
            return forNativeAdSourcesByStrategy(strategyKey);
        }

        public Builder forNativeAdSourcesByStrategy(String strategyKey, long timeOut, HashSet<String> filter) {
            this.mLoaderParameterBuilder.mFilterAdSources = filter;
            return forNativeAdSourcesByStrategy(strategyKey, timeOut);
        }

        /**
         * Options go straight onto the parameters builder and take effect at build().
         */
        public Builder withNativeAdOptions(final NativeAdOptions nativeAdOptions) {
            this.mLoaderParameterBuilder.setNativeAdOptions(nativeAdOptions);
            return this;
        }

        /**
         * Returns the live builder, not a copy, so changes made through it are included in the
         * next build().
         */
        public AdLoaderParameters.Builder getAdLoaderParametersBuilder() {
            return this.mLoaderParameterBuilder;
        }

        /**
         * Each call builds the parameters and creates a new loader and manager, so calling it
         * twice gives two managers with separate loaders over the same builder.
         */
        public NativeAdsManager build() {
            return new NativeAdsManager(new BatchNativeAdsLoaderManager(mContext, mLoaderParameterBuilder.build()));
        }

    }
}
