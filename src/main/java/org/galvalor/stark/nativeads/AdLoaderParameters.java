/*
 * Holds the settings for one native ad request, produced by the nested Builder; the outer object
 * reads almost every value straight from the builder it keeps, and only the session id lives on it
 * directly. build() prepares either the flat network list or each waterfall group, depending on
 * NativeAdOptions. Preparation works in place: it drops Facebook sources when that check is on and
 * the app is absent, then writes options, unit id, priority, expiry and timeout onto each bundle,
 * and finally sorts by descending priority. Getters return the builder's own lists, so later edits
 * through the builder show through.
 */
package org.galvalor.stark.nativeads;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class AdLoaderParameters {

    private final static String TAG = "AdLoaderParameters";

    private static final boolean DEBUG = true;

    /**
     * Every getter except the session id reads through this reference, so changes made via
     * getLoaderParameterBuilder() or the builder's public fields after build() are visible here.
     */
    private Builder mBuilder;

    /**
     * The only value kept outside the builder; it stays null until setSessionId is called.
     */
    private String mSessionId;

    private AdLoaderParameters(Builder builder){
        mBuilder = builder;
    }

    public String getUnitId() {
        return mBuilder.mUnitId;
    }

    /**
     * The builder's constructor never assigns mFilterAdSources and no setter exists, so this
     * returns null unless that public field was set directly.
     */
    public HashSet getFilterAdSources() {
        return mBuilder.mFilterAdSources;
    }

    public List<NativeBundle> getNativeNetworks() {
        return mBuilder.mNativeNetWorks;
    }

    /**
     * Returns the first non-null bundle of the given type, or null for an empty list or no match.
     * After build() the list is sorted by priority, so the first match is the highest-priority
     * bundle of that type.
     */
    public NativeBundle getNativeNetworks(CustomEventType type) {
        List<NativeBundle> nativeNetWorks = mBuilder.mNativeNetWorks;

        if(nativeNetWorks == null || nativeNetWorks.isEmpty()) {
            return null;
        }

        int size = nativeNetWorks.size();
        NativeBundle adSource;
        for(int i = 0; i < size; i++) {
            adSource = nativeNetWorks.get(i);
            if(adSource != null && adSource.getType() == type) {
                return adSource;
            }
        }

        return null;
    }


    /**
     * Each inner list is one waterfall group, at the index that addWaterflowNativeNetwork assigned
     * to it.
     */
    public ArrayList<ArrayList<NativeBundle>> getWaterflowList() {
        return mBuilder.mWaterflowList;
    }

    public ViewBinder getViewBinder() {
        return mBuilder.mViewBinder;
    }

    public NativeAdOptions getNativeAdOptions() {
        return mBuilder.mNativeAdOptions;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    /**
     * mIsAdSort, mTimeout and mSourceStrategy have no Builder setters, so they keep false, 0 and
     * null unless the public fields are assigned.
     */
    public boolean isRequestAdSort() {
        return mBuilder.mIsAdSort;
    }

    public long getTimeout() {
        return mBuilder.mTimeout;
    }

    public String getSourceStrategy() {
        return mBuilder.mSourceStrategy;
    }

    public Builder getLoaderParameterBuilder() {
        return mBuilder;
    }

    public static class Builder{

        public List<NativeBundle> mNativeNetWorks;
        public ArrayList<ArrayList<NativeBundle>> mWaterflowList;
        public NativeAdOptions mNativeAdOptions;
        public ViewBinder mViewBinder;
        public String mUnitId;

        public long mTimeout;
        public String mSourceStrategy;
        public HashSet<String> mFilterAdSources;

        public boolean mIsAdSort;

        /**
         * Starts with default options and empty lists, so build() never meets a null list.
         * setNativeAdOptions(null) makes build() skip all preparation.
         */
        public Builder(String unitId) {
            mUnitId = unitId;
            mNativeAdOptions = new NativeAdOptions.Builder().build();
            mNativeNetWorks = new ArrayList<NativeBundle>();
            mWaterflowList = new ArrayList<ArrayList<NativeBundle>>();
        }

        public Builder setViewBinder(ViewBinder viewBinder) {
            mViewBinder = viewBinder;
            return this;
        }

        public Builder setNativeAdOptions(NativeAdOptions adOptions) {
            mNativeAdOptions = adOptions;
            return this;
        }

        public Builder addNativeNetwork(NativeBundle adSources) {
            mNativeNetWorks.add(adSources);
            return this;
        }

        /**
         * An existing index appends to that group; any other id appends a new group at the end,
         * whatever its value. Example: with 2 groups, id 7 creates group 2, and a later id 2 then
         * joins that same group. Ids map to indices only when groups are created in order from 0.
         */
        public Builder addWaterflowNativeNetwork(NativeBundle nativeBundle, int waterfallId) {
            if(waterfallId < mWaterflowList.size()) {
                mWaterflowList.get(waterfallId).add(nativeBundle);
            }else {
                ArrayList<NativeBundle> waterfall = new ArrayList<>();
                mWaterflowList.add(waterfall);
                waterfall.add(nativeBundle);
            }
            return this;
        }

        /**
         * Preparation runs here, once per build() call; building again re-runs it on lists that
         * were already sorted and stamped.
         */
        public AdLoaderParameters build() {
            if(mNativeAdOptions != null) {
                if(mNativeAdOptions.isEnableWaterfallRequest()) {
                    buildWaterFlowLoader();
                }else {
                    buildNormalLoader();
                }
            }
            return new AdLoaderParameters(this);
        }

        /**
         * Falls back to the flat list when no waterfall group was added. Each group is filtered,
         * stamped and sorted independently of the others.
         */
        private void buildWaterFlowLoader() {
            if(mNativeAdOptions == null || mWaterflowList.isEmpty()) {
                buildNormalLoader();
                return;
            }

            int size = mWaterflowList.size();
            for(int i = 0; i < size; i++) {
                List<NativeBundle> sources = mWaterflowList.get(i);
                rebuildNetworks(sources);
            }
        }

        private void buildNormalLoader() {
            if(mNativeAdOptions == null || mNativeNetWorks.isEmpty()) {
                return;
            }

            rebuildNetworks(mNativeNetWorks);
        }

        /**
         * Mutates the given list itself, both by removing Facebook entries and by sorting, so
         * callers see the changed order.
         */
        private void rebuildNetworks(List<NativeBundle> networks) {
            if(mNativeAdOptions == null || networks.isEmpty()) {
                return;
            }

            if(mNativeAdOptions.shouldCheckFbApp()) {
                if (!StarkNativeEvent.isInstalledFbApp()) {
                    // fb app is not installed on the device
                    removeFbAdSourceIfNeed(networks);
                }
            }

            NativeBundle adSource;
            // The size is read after Facebook removal, so only the remaining entries count toward
            // default priorities.
            int originSize = networks.size();
            for(int i = 0; i < originSize; i++) {

                adSource = networks.get(i);

                adSource.setOptions(mNativeAdOptions);
                // NativeDispatcher checks the unit's consecutive-repeat rule by this id.
                adSource.putExtra("ad_unit_id", mUnitId);

                // no priority configured: earlier sources weigh more
                if (adSource.getPriority() < 0) {
                    // Example: three unprioritised sources get 3, 2 and 1, which keeps their
                    // insertion order once sorted descending.
                    float value = originSize - i;
                    adSource.setPriority(value);
                    adSource.getExtras().put("network_weight", value);
                }

                // NativeAdOptions 每个ad source  ExpiredTime

                long sourceExpiredTime = mNativeAdOptions.getAdSourceExpiredTime(adSource.getType());

                // Expiry precedence: a positive per-type value from the options first, then a
                // fixed 45 minutes (2,700,000 ms) for Facebook, then the global expired time.
                if(sourceExpiredTime > 0) {
                    adSource.putExtra("key_native_expire_time", sourceExpiredTime);
                }else if(adSource.getType() == CustomEventType.FACEBOOK_NATIVE){
                    adSource.putExtra("key_native_expire_time", 1000 * 60 * 45L); // facebook native 45分钟过期
                } else {
                    adSource.putExtra("key_native_expire_time", mNativeAdOptions.getExpiredTime());
                }

                // NativeAdOptions 每个ad source timeout
                long sourceTimeout = mNativeAdOptions.getAdSourceTimeout(adSource.getType());
                // Only a positive per-type timeout is applied. Otherwise the bundle keeps its own
                // timeout and gets no key_native_timeout extra.
                if(sourceTimeout > 0) {
                    adSource.putExtra("key_native_timeout", sourceTimeout);
                    adSource.setTimeout(sourceTimeout);
                }
            }

            // sort by priority, highest first
            Collections.sort(networks, new Comparator<NativeBundle>() {
                @Override
                public int compare(NativeBundle lhs, NativeBundle rhs) {
                    return compareByWeight(lhs, rhs);
                }

                public int compareByWeight(NativeBundle lhs, NativeBundle rhs) {
                    // Comparing rhs against lhs gives descending order. Collections.sort is
                    // stable, so equal priorities keep their list order.
                    return Float.valueOf(rhs.getPriority()).compareTo(lhs.getPriority());
                }
            });
        }

        /**
         * Walks backwards so that removing an entry does not shift indices not yet visited. Any
         * exception is logged and swallowed, which can leave the list only partly filtered.
         */
        private void removeFbAdSourceIfNeed(List<NativeBundle> originSources) {
            try {
                NativeBundle adSource;
                for (int i = originSources.size() - 1; i >= 0; i--) {
                    adSource = originSources.get(i);
                    if (adSource != null && adSource.getType() == CustomEventType.FACEBOOK_NATIVE) {
                        originSources.remove(i);
                        Log.d(TAG, "remove fb network ");
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "removeFbAdSourceIfNeed error", e);
            }
        }
    }
}
