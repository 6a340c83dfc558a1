/*
 * Builds and runs native ad loaders. NativeAdLoader.Builder adds one NativeBundle to an
 * AdLoaderParameters.Builder for each network the caller asks for, or lets AdSourceStrategy add
 * them from a strategy string. Each bundle holds a CustomEventType, a weight and a parameter map.
 * build() builds the parameters and wraps them in a new AdLoaderManager. Every NativeAdLoader
 * method then passes straight through to that manager: setting the listener, starting the load,
 * reporting whether it is loading, and cancelling. The shorter overloads fill in DEFAULT_TIME_OUT
 * and a weight of -1.0f.
 */
package org.galvalor.stark.nativeads;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.galvalor.stark.common.AdSourceStrategy;
import org.galvalor.stark.nativeads.Listener.NativeAdListener;
import org.galvalor.stark.nativeads.adapter.AdmobNativeType;

/**
 * NativeAdLoader class is used to load nativeAds
 */
public class NativeAdLoader {

    public static class Builder {
        /**
         * 15 * 1000 = 15000, put under "native_timeout_duration" by every overload that takes no
         * timeout argument.
         */
        private final static long DEFAULT_TIME_OUT = 15 * 1000l;

        protected Context mContext;
        /**
         * Every for*, strategy and options call writes into this one builder, and build() turns
         * its current contents into the parameters given to AdLoaderManager.
         */
        protected AdLoaderParameters.Builder mLoaderParameterBuilder;

        public Builder(final Context context, final String tag) {
            mContext = context;
            mLoaderParameterBuilder = new AdLoaderParameters.Builder(tag);
        }

        public Builder forMopubNativeAd(String placementId) {
            return forMopubNativeAd(placementId, DEFAULT_TIME_OUT);
        }

        public Builder forMopubNativeAd(String placementId, long timeout) {
            return forMopubNativeAd(placementId, timeout, -1.0f);
        }

        /**
         * The weight goes both into the NativeBundle and under "network_weight" in the map, so the
         * short overloads give -1.0f in both places. Each call hands one new bundle to
         * addNativeNetwork.
         */
        public Builder forMopubNativeAd(String placementId, long timeout, float weight) {
            Map<String, Object> gpParams = new HashMap<>();
            gpParams.put("placement_id", placementId);
            gpParams.put("native_timeout_duration", timeout);
            gpParams.put("network_weight", weight);
            mLoaderParameterBuilder.addNativeNetwork(
                    new NativeBundle(CustomEventType.MOPUB_NATIVE, weight, gpParams));
            return this;
        }

        public Builder forFacebookNativeAd(String placementId) {
            return forFacebookNativeAd(placementId, DEFAULT_TIME_OUT);
        }

        public Builder forFacebookNativeAd(String placementId, long timeout) {
            return forFacebookNativeAd(placementId, timeout, -1.0f);
        }

        public Builder forFacebookNativeAd(String placementId, long timeout,
                float weight) {
            Map<String, Object> gpParams = new HashMap<>();
            gpParams.put("placement_id", placementId);
            gpParams.put("native_timeout_duration", timeout);
            gpParams.put("network_weight", weight);
            mLoaderParameterBuilder.addNativeNetwork(
                    new NativeBundle(CustomEventType.FACEBOOK_NATIVE, weight, gpParams));
            return this;
        }

        /**
         * Uses the same placement_id, timeout and weight keys as the native networks, but tags the
         * bundle ADMOB_BANNER.
         */
        public Builder forAdmobBannerAd(String placementId) {
            return forAdmobBannerAd(placementId, DEFAULT_TIME_OUT);
        }

        public Builder forAdmobBannerAd(String placementId, long timeout) {
            return forAdmobBannerAd(placementId, timeout, -1.0f);
        }

        public Builder forAdmobBannerAd(String placementId, long timeout,
                float weight) {
            Map<String, Object> gpParams = new HashMap<>();
            gpParams.put("placement_id", placementId);
            gpParams.put("native_timeout_duration", timeout);
            gpParams.put("network_weight", weight);
            mLoaderParameterBuilder.addNativeNetwork(
                    new NativeBundle(CustomEventType.ADMOB_BANNER, weight, gpParams));
            return this;
        }

        public Builder forPubNative(String placementId) {
            return forPubNative(placementId, DEFAULT_TIME_OUT);
        }

        public Builder forPubNative(String placementId, long timeout) {
            return forPubNative(placementId, timeout, -1.0f);
        }

        public Builder forPubNative(String placementId, long timeout, float weight) {
            Map<String, Object> gpParams = new HashMap<>();
            gpParams.put("placement_id", placementId);
            gpParams.put("native_timeout_duration", timeout);
            gpParams.put("network_weight", weight);
            mLoaderParameterBuilder.addNativeNetwork(
                    new NativeBundle(CustomEventType.PUB_NATIVE, weight, gpParams));
            return this;
        }

        public Builder forAdmobNativeAd(String placementId) {
            return forAdmobNativeAd(placementId, DEFAULT_TIME_OUT);
        }

        /**
         * When no AdmobNativeType is given, this overload and the one above it pass
         * AdmobNativeType.ALL.
         */
        public Builder forAdmobNativeAd(String placementId, long timeout) {
            return forAdmobNativeAd(placementId, timeout, -1.0f, AdmobNativeType.ALL);
        }

        public Builder forAdmobNativeAd(String placementId, long timeout, AdmobNativeType admobNativeType) {
            return forAdmobNativeAd(placementId, timeout, -1.0f, admobNativeType);
        }

        public Builder forAdmobNativeAd(String placementId, AdmobNativeType admobNativeType) {
            return forAdmobNativeAd(placementId, DEFAULT_TIME_OUT, -1.0f, admobNativeType);
        }

        /**
         * Same map as the other placement-based networks, plus "admob_native_type", which holds
         * the enum value itself rather than a string.
         */
        public Builder forAdmobNativeAd(String placementId, long timeout, float weight, AdmobNativeType admobNativeType) {
            Map<String, Object> gpParams = new HashMap<>();
            gpParams.put("placement_id", placementId);
            gpParams.put("native_timeout_duration", timeout);
            gpParams.put("network_weight", weight);
            gpParams.put("admob_native_type", admobNativeType);
            mLoaderParameterBuilder.addNativeNetwork(
                    new NativeBundle(CustomEventType.ADMOB_NATIVE, weight, gpParams));
            return this;
        }

        /**
         * Union-style sources take no placement string. The three ints are stored under
         * union_entry_id, union_subtype and union_position. forFamilyAppRecommendAd,
         * forFamilyAppAd and forUnionRecommendAd build the same map and differ only in
         * CustomEventType.
         */
        public Builder forUnionAd(int appId, int channelId, int displayPos) {
            return forUnionAd(appId, channelId, displayPos, DEFAULT_TIME_OUT);
        }

        public Builder forUnionAd(int appId, int channelId, int displayPos, long timeout) {
            return forUnionAd(appId, channelId, displayPos, timeout, -1.0f);
        }

        public Builder forUnionAd(int appId, int channelId, int displayPos, long timeout, float weight) {
            Map<String, Object> gpParams = new HashMap<>();
            gpParams.put("union_entry_id", appId);
            gpParams.put("union_subtype", channelId);
            gpParams.put("union_position", displayPos);
            gpParams.put("native_timeout_duration", timeout);
            gpParams.put("network_weight", weight);
            mLoaderParameterBuilder.addNativeNetwork(
                    new NativeBundle(CustomEventType.UNION_OFFER, weight, gpParams));
            return this;
        }

        public Builder forFamilyAppRecommendAd(int appId, int channelId, int displayPos) {
            return forFamilyAppRecommendAd(appId, channelId, displayPos, DEFAULT_TIME_OUT);
        }

        public Builder forFamilyAppRecommendAd(int appId, int channelId, int displayPos, long timeout) {
            return forFamilyAppRecommendAd(appId, channelId, displayPos, timeout, -1.0f);
        }

        public Builder forFamilyAppRecommendAd(int appId, int channelId, int displayPos, long timeout, float weight) {
            Map<String, Object> gpParams = new HashMap<>();
            gpParams.put("union_entry_id", appId);
            gpParams.put("union_subtype", channelId);
            gpParams.put("union_position", displayPos);
            gpParams.put("native_timeout_duration", timeout);
            gpParams.put("network_weight", weight);
            mLoaderParameterBuilder.addNativeNetwork(
                    new NativeBundle(CustomEventType.FAMILY_APP_RECOMMEND, weight, gpParams));
            return this;
        }

        public Builder forFamilyAppAd(int appId, int channelId, int displayPos) {
            return forFamilyAppAd(appId, channelId, displayPos, DEFAULT_TIME_OUT);
        }

        public Builder forFamilyAppAd(int appId, int channelId, int displayPos, long timeout) {
            return forFamilyAppAd(appId, channelId, displayPos, timeout, -1.0f);
        }

        public Builder forFamilyAppAd(int appId, int channelId, int displayPos, long timeout, float weight) {
            Map<String, Object> gpParams = new HashMap<>();
            gpParams.put("union_entry_id", appId);
            gpParams.put("union_subtype", channelId);
            gpParams.put("union_position", displayPos);
            gpParams.put("native_timeout_duration", timeout);
            gpParams.put("network_weight", weight);
            mLoaderParameterBuilder.addNativeNetwork(
                    new NativeBundle(CustomEventType.FAMILY_APP_UNION, weight, gpParams));
            return this;
        }

        /**
         * AdSourceStrategy works directly on the parameter builder, filling it from the strategy
         * string with the given timeout.
         */
        public Builder forNativeAdSourcesByStrategy(final String strategy, long timeout) {
            AdSourceStrategy.forNativeAdForAdSortByStrategy(this.mLoaderParameterBuilder, strategy, timeout);
            return this;
        }

        public Builder forNativeAdSourcesByStrategy(final String strategy) {
            AdSourceStrategy.forNativeAdForAdSortByStrategy(this.mLoaderParameterBuilder, strategy, DEFAULT_TIME_OUT);
            return this;
        }

        /**
         * The filter set is assigned before delegating, so it is already on the parameter builder
         * when AdSourceStrategy runs. A later call with a filter replaces the set rather than
         * merging it.
         */
        public Builder forNativeAdSourcesByStrategy(final String strategy, HashSet<String> filterAdSource) {
            this.mLoaderParameterBuilder.mFilterAdSources = filterAdSource;
            forNativeAdSourcesByStrategy(strategy);
            return this;
        }

        public Builder forNativeAdSourcesByStrategy(final String strategy, long timeout,
                HashSet<String> filterAdSource) {
            this.mLoaderParameterBuilder.mFilterAdSources = filterAdSource;
            forNativeAdSourcesByStrategy(strategy, timeout);
            return this;
        }

        public Builder forMyTarget(int tag) {
            return forMyTarget(tag, DEFAULT_TIME_OUT);
        }

        public Builder forMyTarget(int tag, long timeout) {
            return forMyTarget(tag, timeout, -1.0f);
        }

        /**
         * The int tag is turned into a String before being stored as placement_id; for example,
         * 1234 becomes "1234".
         */
        public Builder forMyTarget(int tag, long timeout, float weight) {
            Map<String, Object> gpParams = new HashMap<>();
            gpParams.put("placement_id", String.valueOf(tag));
            gpParams.put("native_timeout_duration", timeout);
            gpParams.put("network_weight", weight);
            mLoaderParameterBuilder.addNativeNetwork(
                    new NativeBundle(CustomEventType.MY_TARGET_NATIVE, weight, gpParams));
            return this;
        }

        public Builder forUnionRecommendAd(int appId, int channelId, int displayPos) {
            return forUnionRecommendAd(appId, channelId, displayPos, DEFAULT_TIME_OUT);
        }

        public Builder forUnionRecommendAd(int appId, int channelId, int displayPos, long timeout) {
            return forUnionRecommendAd(appId, channelId, displayPos, timeout, -1.0f);
        }

        public Builder forUnionRecommendAd(int appId, int channelId, int displayPos, long timeout, float weight) {
            Map<String, Object> gpParams = new HashMap<>();
            gpParams.put("union_entry_id", appId);
            gpParams.put("union_subtype", channelId);
            gpParams.put("union_position", displayPos);
            gpParams.put("native_timeout_duration", timeout);
            gpParams.put("network_weight", weight);
            mLoaderParameterBuilder.addNativeNetwork(
                    new NativeBundle(CustomEventType.UNION_RECOMMEND_NATIVE, weight, gpParams));
            return this;
        }

        public Builder forAppLovinAd(final String placementId) {
            return forAppLovinAd(placementId, DEFAULT_TIME_OUT);
        }

        public Builder forAppLovinAd(final String placementId, long timeout) {
            return forAppLovinAd(placementId, timeout, -1.0f);
        }

        public Builder forAppLovinAd(final String placementId, long timeout, float weight) {
            Map<String, Object> gpParams = new HashMap<>();
            gpParams.put("placement_id", placementId);
            gpParams.put("native_timeout_duration", timeout);
            gpParams.put("network_weight", weight);
            mLoaderParameterBuilder.addNativeNetwork(
                    new NativeBundle(CustomEventType.APP_LOVIN_NATIVE, weight, gpParams));
            return this;
        }

        public Builder forBatNativeAd(final String appKey, final String placementId) {
            return forBatNativeAd(placementId, DEFAULT_TIME_OUT);
        }

        public Builder forBatNativeAd(final String placementId, long timeout) {
            return forBatNativeAd(placementId, timeout, -1.0f);
        }

        public Builder forBatNativeAd(final String placementId, long timeout, float weight) {
            // Passes 1 as the default adsType, stored under "bat_native_type".
            return forBatNativeAd(placementId, timeout, weight, 1);
        }

        public Builder forBatNativeAd(final String placementId, long timeout, float weight, int adsType) {
            Map<String, Object> gpParams = new HashMap<>();
            gpParams.put("placement_id", placementId);
            gpParams.put("native_timeout_duration", timeout);
            gpParams.put("network_weight", weight);
            gpParams.put("bat_native_type", adsType);
            mLoaderParameterBuilder.addNativeNetwork(
                    new NativeBundle(CustomEventType.BAT_NATIVE, weight, gpParams));
            return this;
        }

        public Builder forAtheneNativeAd(final String placeId) {
            return forAtheneNativeAd(placeId, DEFAULT_TIME_OUT);
        }

        public Builder forAtheneNativeAd(final String placeId, long timeout) {
            return forAtheneNativeAd(placeId, timeout, -1.0f);
        }

        public Builder forAtheneNativeAd(final String placeId, long timeout, float weight) {
            Map<String, Object> gpParams = new HashMap<>();
            gpParams.put("placement_id", placeId);
            gpParams.put("native_timeout_duration", timeout);
            gpParams.put("network_weight", weight);
            mLoaderParameterBuilder.addNativeNetwork(
                    new NativeBundle(CustomEventType.ATHENE_OFFER, weight, gpParams));
            return this;
        }

        /**
         * Returns the live parameter builder, not a copy, so callers can add to it directly before
         * build().
         */
        public AdLoaderParameters.Builder getLoaderParameterBuilder() {
            return mLoaderParameterBuilder;
        }

        /**
         * Options are kept on the parameter builder and go into the manager at build().
         */
        public Builder withNativeAdOptions(final NativeAdOptions options) {
            mLoaderParameterBuilder.setNativeAdOptions(options);
            return this;
        }

        /**
         * Each call creates a new AdLoaderManager and NativeAdLoader from the parameters as they
         * stand at that moment.
         */
        public NativeAdLoader build() {
            return new NativeAdLoader(new AdLoaderManager(mContext, mLoaderParameterBuilder.build()));
        }

    }

    /**
     * The only state of the loader; each public method below is a one-line delegation to it.
     */
    private AdLoaderManager mNativeAdLoaderDispatcher;

    NativeAdLoader(AdLoaderManager adLoaderManager) {
        mNativeAdLoaderDispatcher = adLoaderManager;
    }

    public void loadAd() {
        mNativeAdLoaderDispatcher.startLoading();
    }

    /**
     * The listener is set on the same manager that loadAd starts, so a listener set before loadAd
     * is in place when loading begins.
     */
    public void setNativeAdListener(NativeAdListener nativeAdListener) {
        mNativeAdLoaderDispatcher.setListener(nativeAdListener);
    }

    public boolean isLoading() {
        return mNativeAdLoaderDispatcher.isLoading();
    }

    /**
     * Calls cancelAll on the manager; the loader keeps its reference to the manager afterwards.
     */
    public void destroy() {
        mNativeAdLoaderDispatcher.cancelAll();
    }

}
