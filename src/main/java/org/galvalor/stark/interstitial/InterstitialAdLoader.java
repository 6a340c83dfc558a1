/*
 * Builds an ordered list of network configs and hands it to a SerialLoader that tries them one at
 * a time; the loader object only forwards start, listener, state and destroy calls. The Builder
 * collects configs from the per-network methods and from a parsed strategy string. build then
 * fills in default weights and per-source expiry extras, sorts by weight in descending order, and
 * fixes the list and the load timeout into a new SerialLoader.
 */
package org.galvalor.stark.interstitial;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.galvalor.stark.interstitial.common.SourceListParser;
import org.galvalor.stark.interstitial.common.TimeoutConfigParser;
import org.galvalor.stark.interstitial.listener.InterstitialAdListener;

public class InterstitialAdLoader {
    private static final boolean DEBUG = false;
    private static final String TAG = "InterstitialAdLoader";

    private SerialLoader mSerialLoader;

    /**
     * Package-private, so instances come from Builder.build.
     */
    InterstitialAdLoader(SerialLoader loader) {
        mSerialLoader = loader;
    }

    /**
     * Start loading the ad.
     */
    public void loadAd() {
        // SerialLoader ignores this while a load is already running.
        mSerialLoader.start();
    }

    /**
     * Set the listener notified about the loading result.
     */
    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mSerialLoader.setListener(listener);
    }

    /**
     * whether the adloader is loading
     */
    public boolean isLoading() {
    	return mSerialLoader.isLoading();
    }
    
    /**
     * Release any resources and persistent state associated with the ad instance.
     */
    public void destroy() {
        // Cancels the running load, clears the context reference and destroys the current adapter.
        mSerialLoader.destroy();
    }

    public static class Builder {
        /**
         * 20,000 ms, stored per network under timeout_duration for the adapter to read.
         */
        private static final long DEFAULT_TIME_OUT = 20 * 1000L; //millisecond
        private Context mContext;
        private String mAdUnitId;
        public List<NetworkConfig> mInterstitialNetworks = new ArrayList<>();
        /**
         * Default ad lifetime of one hour (3,600,000 ms). It applies to any source without its own
         * positive expiry, except the type special-cased in build.
         */
        private long mExpiredTime = 1 * 3600 * 1000L;
        /**
         * Stays 0 unless set, and at 0 SerialLoader never starts its load timer.
         */
        private long mTimeoutDelay;
        /**
         * Keyed by CustomEventType.mKey; build uses only positive values to override the defaults.
         */
        private HashMap<String, Long> mAdsExpireTimeMap = new HashMap<>();

        /**
         * @param context an Activity Context to initialize the AdLoader.
         * @param adUnitId a unique placement id for ad.
         */
        public Builder(@NonNull Context context, @NonNull String adUnitId) {
            mContext = context;
            mAdUnitId = adUnitId;
        }

        public Builder forFacebookInterstitialAd(@NonNull String placementId) {
            return forFacebookInterstitialAd(placementId, DEFAULT_TIME_OUT);
        }

        public Builder forFacebookInterstitialAd(@NonNull String placementId,
                                                 @NonNull long timeoutDuration) {
            // A weight of -1 marks the config to receive an automatic weight in build.
            return forFacebookInterstitialAd(placementId, timeoutDuration, -1.f);
        }

        /**
         * set AdFacebooke
         *
         * @param placementId     set placementId
         * @param timeoutDuration set timeout
         * @param weight          set weight
         */
        public Builder forFacebookInterstitialAd(@NonNull String placementId,
                                                 @NonNull long timeoutDuration,
                                                 @NonNull float weight) {
            // The adapter reads its settings from this map, which the NetworkConfig constructor
            // copies.
            Map<String, Object> extras = new HashMap<>();
            extras.put("placement_id", placementId);
            extras.put("timeout_duration", timeoutDuration);
            extras.put("network_weight", weight);
            NetworkConfig config = new NetworkConfig(CustomEventType.FACEBOOK_INTERSTITIAL,
                    weight, extras);
            mInterstitialNetworks.add(config);
            return this;
        }

        public Builder forAdmobInterstitialAd(@NonNull String placementId) {
            return forAdmobInterstitialAd(placementId, DEFAULT_TIME_OUT);
        }

        public Builder forAdmobInterstitialAd(@NonNull String placementId,
                                              @NonNull long timeoutDuration) {
            return forAdmobInterstitialAd(placementId, timeoutDuration, -1.f);
        }

        public Builder forAdmobInterstitialAd(@NonNull String placementId,
                                              @NonNull long timeoutDuration,
                                              @NonNull float weight) {
            Map<String, Object> extras = new HashMap<>();
            extras.put("placement_id", placementId);
            extras.put("timeout_duration", timeoutDuration);
            extras.put("network_weight", weight);
            NetworkConfig config = new NetworkConfig(CustomEventType.ADMOB_INTERSTITIAL,
                    weight, extras);
            mInterstitialNetworks.add(config);
            return this;
        }

        /**
         * @param strategy each ad source placement id
         * @param defaultTimeout each ad source timeout
         * @return Builder
         */
        public Builder forInterstitialAdStrategy(@NonNull String strategy,
                                                 @NonNull long defaultTimeout) {
            // The builder's own network list is passed to the parser, so whatever the parser puts
            // into it is weighted, given expiry extras and sorted in build like the explicit
            // configs.
            SourceListParser.parseSources(mInterstitialNetworks, strategy, defaultTimeout);
            return this;
        }

        /**
         * @param timeout millisecond
         * @return Builder itself.
         */
        public Builder setTimeoutDuration(long timeout) {
            mTimeoutDelay = timeout;
            return this;
        }

        /**
         * @param expired millisecond
         */
        public Builder setExpiredTime(long expired) {
            // Applies to every source without a positive per-source expiry, except the type
            // special-cased in build.
            mExpiredTime = expired;
            return this;
        }
        
        public Builder setAdSourceExpired(CustomEventType eventType, long expired) {
        	// Stored under the type's key, so a second call for the same type replaces the first.
        	mAdsExpireTimeMap.put(eventType.mKey, expired);
        	return this;
        }
        
        public Builder setAdSourceExpiredTimeStrategy(@NonNull String strategy) {
            TimeoutConfigParser.parseTimeouts(mAdsExpireTimeMap, strategy, 60L);
            return this;
        }

        /**
         * Get a AdLoader instance, which can be triggered later for any Ad being loaded.
         *
         * @return InterstitialAdLoader
         */
        public InterstitialAdLoader build() {
            for (int i = 0; i < mInterstitialNetworks.size(); i++) {
                NetworkConfig config = mInterstitialNetworks.get(i);
                // A negative weight becomes the list size minus the index, so configs added
                // earlier rank higher. Three configs all at -1 get 3, 2 and 1 and keep their
                // order, while an explicit weight of 5 on any of them moves it first after
                // sorting.
                if (config.getWeight() < 0) config.setWeight(mInterstitialNetworks.size() - i);
                
            	long sourceExpireTime = 0;
            	if (mAdsExpireTimeMap.containsKey(config.getEventType().mKey)) {
            		sourceExpireTime = mAdsExpireTimeMap.get(config.getEventType().mKey);
            	}
            	// A missing or non-positive per-source value falls through to the defaults below.
            	if (sourceExpireTime > 0)
            		config.putExtra("key_interstitial_expire_time", sourceExpireTime);
            	else {
            		// This one event type gets 45 minutes (2,700,000 ms) instead of the
            		// builder-wide expiry.
            		if (config.getEventType() == CustomEventType.FACEBOOK_INTERSTITIAL)
            			config.putExtra("key_interstitial_expire_time", 1000 * 60 * 45L);
            		else
            			config.putExtra("key_interstitial_expire_time", (long)mExpiredTime);
            	}
            }
            // Collections.sort is stable, so configs with equal weight stay in insertion order.
            Collections.sort(mInterstitialNetworks, new Comparator() {
                @Override
                public int compare(Object t1, Object t2) {
                    return compareByWeight((NetworkConfig) t1, (NetworkConfig) t2);
                }

                public int compareByWeight(NetworkConfig config1, NetworkConfig config2) {
                    // The arguments are swapped to sort by weight in descending order.
                    return Float.valueOf(config2.getWeight())
                            .compareTo(Float.valueOf(config1.getWeight()));
                }
            });

            // The same list object is passed, not a copy, so later builder calls would change what
            // this loader iterates.
            return new InterstitialAdLoader(new SerialLoader(mContext, mInterstitialNetworks,
                    mAdUnitId, mTimeoutDelay));
        }
    }
}
