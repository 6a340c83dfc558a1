/*
 * Wraps a rendering loader in a small public facade and supplies a fluent Builder that collects
 * the ad networks to request. Each for* method packs its ids, a timeout and a network weight into
 * a fresh extras map and hands it to the shared AdLoaderParameters.Builder as a NativeBundle.
 * Shorter overloads fill in DEFAULT_TIME_OUT and a weight of -1. build() turns the collected
 * parameters into a RenderingNativeAdLoader and wraps it. Every public method of the wrapper
 * delegates straight to that inner loader, so listener, renderer, load, state and destroy calls
 * reach it unchanged.
 */
package org.galvalor.stark.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.galvalor.stark.common.AdSourceStrategy;
import org.galvalor.stark.nativeads.Listener.RenderNativeAdListener;
import org.galvalor.stark.nativeads.adapter.AdmobNativeType;
import org.galvalor.stark.nativeads.renderer.NativeAdRenderer;

public class RenderNativeAdLoader {
    private static final String TAG = "Stark.RenderNativeAdLoader";
    private static final boolean DEBUG = true;

    /**
     * The only state here. It is set once in the constructor and never reassigned, so every public
     * method acts on the same rendering loader.
     */
    private RenderingNativeAdLoader mRenderNativeAdLoaderMgr;

    /**
     * Package-private, so code outside this package obtains instances only through
     * Builder.build().
     */
    RenderNativeAdLoader(@NonNull RenderingNativeAdLoader renderingNativeAdLoader) {
        this.mRenderNativeAdLoaderMgr = renderingNativeAdLoader;
    }

    public void loadAd() {
        mRenderNativeAdLoaderMgr.load();
    }

    public void setRenderNativeAdListener(RenderNativeAdListener adRendererListener) {
        mRenderNativeAdLoaderMgr.setRenderListener(adRendererListener);
    }

    /**
     * Answers from the inner loader each time; nothing is cached in this wrapper.
     */
    public boolean isLoading() {
        return mRenderNativeAdLoaderMgr.isLoading();
    }

    public void registerAdRenderer(NativeAdRenderer nativeAdRenderer) {
        mRenderNativeAdLoaderMgr.registerRenderer(nativeAdRenderer);
    }

    public void destroy() {
        mRenderNativeAdLoaderMgr.destroy();
    }

    /**
     * Every setting lives in mLoaderParameterBuilder. Each for* call builds a new NativeBundle and
     * passes it to addNativeNetwork, so calling the same method twice hands over two separate
     * bundles.
     */
    public static class Builder {
        /**
         * Used by every overload that takes no timeout. It is stored under native_timeout_duration
         * exactly as an explicit timeout would be.
         */
        private static final long DEFAULT_TIME_OUT = 15000;

        protected Context mContext;
        protected AdLoaderParameters.Builder mLoaderParameterBuilder;

        /**
         * Starts the parameters with the placement id and view binder. The default options prepare
         * both banner and icon; withNativeAdOptions replaces these defaults as a whole rather than
         * merging with them.
         */
        public Builder(Context context, @NonNull String placementId,
                       @NonNull ViewBinder recycledViewBinder) {
            this.mContext = context;
            this.mLoaderParameterBuilder = new AdLoaderParameters.Builder(placementId);
            this.mLoaderParameterBuilder.setViewBinder(recycledViewBinder);
            this.mLoaderParameterBuilder.setNativeAdOptions(new NativeAdOptions.Builder().setPrepareBanner(true).setPrepareIcon(true).build());
        }

        /**
         * Facebook
         */
        public Builder forFacebookNativeAd(String placementId) {
            return forFacebookNativeAd(placementId, DEFAULT_TIME_OUT);
        }

        public Builder forFacebookNativeAd(String placementId, long timeout) {
            // With no weight given, -1 is passed on. The weight goes both into the bundle itself
            // and into the extras under network_weight.
            return forFacebookNativeAd(placementId, timeout, -1);
        }

        /**
         * A new map is built on every call, so no two bundles share one. For example ("123",
         * 15000, -1) stores placement_id "123", native_timeout_duration as a boxed Long 15000 and
         * network_weight as a boxed Float -1.0.
         */
        public Builder forFacebookNativeAd(String placementId, long timeout, float networkWeight) {
            Map<String, Object> localExtras = new HashMap<>();
            localExtras.put("placement_id", placementId);
            localExtras.put("native_timeout_duration", timeout);
            localExtras.put("network_weight", networkWeight);

            mLoaderParameterBuilder.addNativeNetwork(new NativeBundle(CustomEventType.FACEBOOK_NATIVE, networkWeight, localExtras));
            return Builder.this;
        }

        /**
         * Admob
         */
        public Builder forAdmobNativeAd(String placementId) {
            return forAdmobNativeAd(placementId, DEFAULT_TIME_OUT);
        }

        public Builder forAdmobNativeAd(String placementId, long timeout) {
            // Without an explicit type, the bundle asks for AdmobNativeType.ALL.
            return forAdmobNativeAd(placementId, timeout, -1, AdmobNativeType.ALL);
        }

        public Builder forAdmobNativeAd(String placementId, long timeout, AdmobNativeType nativeType) {
            return forAdmobNativeAd(placementId, timeout, -1, nativeType);
        }

        public Builder forAdmobNativeAd(String placementId, AdmobNativeType nativeType) {
            return forAdmobNativeAd(placementId, DEFAULT_TIME_OUT, -1, nativeType);
        }

        /**
         * Same extras as the other placement-based methods, plus admob_native_type. That entry
         * holds the enum constant itself, not its name.
         */
        public Builder forAdmobNativeAd(String placementId, long timeout, float networkWeight, AdmobNativeType nativeType) {
            Map<String, Object> localExtras = new HashMap<>();
            localExtras.put("placement_id", placementId);
            localExtras.put("native_timeout_duration", timeout);
            localExtras.put("network_weight", networkWeight);
            localExtras.put("admob_native_type", nativeType);

            mLoaderParameterBuilder.addNativeNetwork(new NativeBundle(CustomEventType.ADMOB_NATIVE, networkWeight, localExtras));
            return Builder.this;
        }

        public Builder forUnionAd(int union_entry_id, int union_subtype, int union_position) {
            return forUnionAd(union_entry_id, union_subtype, union_position, DEFAULT_TIME_OUT);
        }

        public Builder forUnionAd(int union_entry_id, int union_subtype, int union_position, long timeout) {
            return forUnionAd(union_entry_id, union_subtype, union_position, timeout, -1);
        }

        /**
         * Union-style sources carry three int ids instead of placement_id, boxed as Integer. For
         * example (5, 2, 1) stores 5, 2 and 1 under union_entry_id, union_subtype and
         * union_position.
         */
        public Builder forUnionAd(int union_entry_id, int union_subtype, int union_position, long timeout, float networkWeight) {
            Map<String, Object> localExtras = new HashMap<>();
            localExtras.put("union_entry_id", union_entry_id);
            localExtras.put("union_subtype", union_subtype);
            localExtras.put("union_position", union_position);
            localExtras.put("native_timeout_duration", timeout);
            localExtras.put("network_weight", networkWeight);

            mLoaderParameterBuilder.addNativeNetwork(new NativeBundle(CustomEventType.UNION_OFFER, networkWeight, localExtras));
            return Builder.this;
        }

        public Builder forFamilyAppRecommendAd(int union_entry_id, int union_subtype, int union_position) {
            return forFamilyAppRecommendAd(union_entry_id, union_subtype, union_position, DEFAULT_TIME_OUT);
        }

        public Builder forFamilyAppRecommendAd(int union_entry_id, int union_subtype, int union_position, long timeout) {
            return forFamilyAppRecommendAd(union_entry_id, union_subtype, union_position, timeout, -1);
        }

        /**
         * Extras layout identical to forUnionAd; only the CustomEventType, FAMILY_APP_RECOMMEND,
         * differs.
         */
        public Builder forFamilyAppRecommendAd(int union_entry_id, int union_subtype, int union_position, long timeout, float networkWeight) {
            Map<String, Object> localExtras = new HashMap<>();
            localExtras.put("union_entry_id", union_entry_id);
            localExtras.put("union_subtype", union_subtype);
            localExtras.put("union_position", union_position);
            localExtras.put("native_timeout_duration", timeout);
            localExtras.put("network_weight", networkWeight);

            mLoaderParameterBuilder.addNativeNetwork(new NativeBundle(CustomEventType.FAMILY_APP_RECOMMEND, networkWeight, localExtras));
            return Builder.this;
        }

        public Builder forFamilyAppAd(int union_entry_id, int union_subtype, int union_position) {
            return forFamilyAppAd(union_entry_id, union_subtype, union_position, DEFAULT_TIME_OUT);
        }

        public Builder forFamilyAppAd(int union_entry_id, int union_subtype, int union_position, long timeout) {
            return forFamilyAppAd(union_entry_id, union_subtype, union_position, timeout, -1);
        }

        /**
         * Extras layout identical to forUnionAd; only the CustomEventType, FAMILY_APP_UNION,
         * differs.
         */
        public Builder forFamilyAppAd(int union_entry_id, int union_subtype, int union_position, long timeout, float networkWeight) {
            Map<String, Object> localExtras = new HashMap<>();
            localExtras.put("union_entry_id", union_entry_id);
            localExtras.put("union_subtype", union_subtype);
            localExtras.put("union_position", union_position);
            localExtras.put("native_timeout_duration", timeout);
            localExtras.put("network_weight", networkWeight);

            mLoaderParameterBuilder.addNativeNetwork(new NativeBundle(CustomEventType.FAMILY_APP_UNION, networkWeight, localExtras));
            return Builder.this;
        }

        /**
         * Passes the parameter builder itself to AdSourceStrategy, which adds the networks for
         * strategyId; this builder does not choose them.
         */
        public Builder forNativeAdSourcesByStrategy(String strategyId, long timeout) {
            AdSourceStrategy.forNativeAdForAdSortByStrategy(mLoaderParameterBuilder, strategyId, timeout);
            return Builder.this;
        }

        public Builder forNativeAdSourcesByStrategy(String strategyId) {
            AdSourceStrategy.forNativeAdForAdSortByStrategy(mLoaderParameterBuilder, strategyId, DEFAULT_TIME_OUT);
            return Builder.this;
        }

        /**
         * Sets the ad sources to filter out, then adds the ad sources of the strategy.
         */
        public Builder forNativeAdSourcesByStrategy(String strategyId, HashSet<String> filterAdSources) {
            // The filter is stored before the strategy call, so that call receives a parameter
            // builder that already carries it. Passing null overwrites any earlier filter.
            mLoaderParameterBuilder.mFilterAdSources = filterAdSources;
            forNativeAdSourcesByStrategy(strategyId);
            return Builder.this;
        }

        public Builder forNativeAdSourcesByStrategy(String strategyId, long timeout, HashSet<String> filterAdSources) {
            mLoaderParameterBuilder.mFilterAdSources = filterAdSources;
            forNativeAdSourcesByStrategy(strategyId, timeout);
            return Builder.this;
        }

        public Builder forMyTarget(int slotId) {
            return forMyTarget(slotId, DEFAULT_TIME_OUT);
        }

        public Builder forMyTarget(int slotId, long timeout) {
            return forMyTarget(slotId, timeout, -1);
        }

        /**
         * The int slot id is stored as a String under placement_id, so 42 becomes "42", the same
         * type the other placement-based methods store.
         */
        public Builder forMyTarget(int slotId, long timeout, float networkWeight) {
            Map<String, Object> localExtras = new HashMap<>();
            localExtras.put("placement_id", String.valueOf(slotId));
            localExtras.put("native_timeout_duration", timeout);
            localExtras.put("network_weight", networkWeight);

            mLoaderParameterBuilder.addNativeNetwork(new NativeBundle(CustomEventType.MY_TARGET_NATIVE,
                                                                      networkWeight,
                                                                      localExtras));
            return Builder.this;
        }

        public Builder forUnionRecommendAd(int union_entry_id, int union_subtype, int union_position) {
            return forUnionRecommendAd(union_entry_id, union_subtype, union_position, DEFAULT_TIME_OUT);
        }

        public Builder forUnionRecommendAd(int union_entry_id, int union_subtype, int union_position, long timeout) {
            return forUnionRecommendAd(union_entry_id, union_subtype, union_position, timeout, -1);
        }

        /**
         * Extras layout identical to forUnionAd; only the CustomEventType, UNION_RECOMMEND_NATIVE,
         * differs.
         */
        public Builder forUnionRecommendAd(int union_entry_id, int union_subtype, int union_position, long timeout, float networkWeight) {
            Map<String, Object> localExtras = new HashMap<>();
            localExtras.put("union_entry_id", union_entry_id);
            localExtras.put("union_subtype", union_subtype);
            localExtras.put("union_position", union_position);
            localExtras.put("native_timeout_duration", timeout);
            localExtras.put("network_weight", networkWeight);

            mLoaderParameterBuilder.addNativeNetwork(new NativeBundle(CustomEventType.UNION_RECOMMEND_NATIVE, networkWeight, localExtras));
            return Builder.this;
        }

        public Builder forAppLovinAd(String zoneId) {
            return forAppLovinAd(zoneId, DEFAULT_TIME_OUT);
        }

        public Builder forAppLovinAd(String zoneId, long timeout) {
            return forAppLovinAd(zoneId, timeout, -1);
        }

        public Builder forAppLovinAd(String zoneId, long timeout, float networkWeight) {
            Map<String, Object> localExtras = new HashMap<>();
            // The zone id is stored under the shared placement_id key.
            localExtras.put("placement_id", zoneId);
            localExtras.put("native_timeout_duration", timeout);
            localExtras.put("network_weight", networkWeight);

            mLoaderParameterBuilder.addNativeNetwork(
                    new NativeBundle(
                            CustomEventType.APP_LOVIN_NATIVE,
                            networkWeight,
                            localExtras
                    )
            );
            return Builder.this;
        }

        /**
         * Returns the live builder, not a copy, so changes made through it are what build() later
         * uses.
         */
        public AdLoaderParameters.Builder getParametersBuilder() {
            return mLoaderParameterBuilder;
        }

        /**
         * Replaces the banner-and-icon defaults set in the constructor.
         */
        public Builder withNativeAdOptions(@NonNull NativeAdOptions nativeAdOptions) {
            this.mLoaderParameterBuilder.setNativeAdOptions(nativeAdOptions);
            return Builder.this;
        }

        /**
         * Builds the parameters collected so far and creates a new RenderingNativeAdLoader with
         * the context given to the constructor.
         */
        public RenderNativeAdLoader build() {
            RenderingNativeAdLoader renderingNativeAdLoader = new RenderingNativeAdLoader(mContext, mLoaderParameterBuilder.build());
            return new RenderNativeAdLoader(renderingNativeAdLoader);
        }
    }
}
