/*
 * Holds native ad request options built with a fluent Builder. NativeAdOptions keeps a reference
 * to the Builder itself, so every getter reads the builder's current field. Any setter called
 * after build() therefore still changes what an existing options object returns. The per-source
 * maps are keyed by CustomEventType.mKey, and a missing or null type reads as 0. The addFilter
 * calls register rules on the DuplicateAdFilter singleton at once instead of storing them here.
 */
package org.galvalor.stark.nativeads;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.galvalor.stark.common.AdSourceExpireTimeStrategy;
import org.galvalor.stark.duplicate.DuplicateAdFilter;

public class NativeAdOptions {

    /**
     * This is not a copy: the builder's later changes show through all getters.
     */
    private Builder mBuilder;

    NativeAdOptions(Builder builder) {
        mBuilder = builder;
    }

    public boolean shouldPrepareIcon() {
        return mBuilder.bPrepareIcon;
    }

    public boolean shouldPrepareBanner() {
        return mBuilder.bPrepareBanner;
    }

    public boolean shouldOptimize() {
        return mBuilder.bOptimize;
    }

    public boolean isParallelRequest() {
        return mBuilder.bParallelRequest;
    }

    public String getKeywords() {
        return mBuilder.mKeywords;
    }

    public long getBestWaitingTime() {
        return mBuilder.mBestWaitingTime;
    }

    public long getExpiredTime() {
        return mBuilder.mExpireTime;
    }

    public int getCategoryId() {
        return mBuilder.mCategoryId;
    }

    public boolean shouldCheckFbApp() {
        return mBuilder.bCheckFbApp;
    }

    public boolean isEnableWaterfallRequest() {
        return mBuilder.bWaterfallRequest;
    }

    public long getWaterfallBstWtime() {
        return mBuilder.mSuperQBstW;
    }

    public boolean isMuted() {
        return mBuilder.bMuted;
    }

    public double getFacebookAdClickViewScale() {
        return mBuilder.mFacebookAdClickViewScale;
    }

    /**
     * Returns 0 when the type is null or has no entry. For example, after setAdSourceExpireTime(X,
     * 30000), type X gives 30000 and any other type gives 0.
     */
    public long getAdSourceExpiredTime(final CustomEventType customEventType) {
        if (customEventType != null && mBuilder.mAdsExpireTimeMap.containsKey(customEventType.mKey)) {
            return mBuilder.mAdsExpireTimeMap.get(customEventType.mKey);
        }
        return 0;
    }

    /**
     * Returns the builder's own map, so changes made through it change the options too.
     */
    public HashMap<String, Long> getAdClickDelayTimeMap() {
         return mBuilder.mAdClickDelayTimeoutMap;
     }

    /**
     * Same lookup rule as getAdSourceExpiredTime, but reads the per-source timeout map; returns 0
     * when the type is null or unset.
     */
    public long getAdSourceTimeout(final CustomEventType customEventType) {
        if (customEventType != null && mBuilder.mAdSourceTimeoutMap.containsKey(customEventType.mKey)) {
            return mBuilder.mAdSourceTimeoutMap.get(customEventType.mKey);
        } else {
            return 0;
        }
    }

    public boolean isForceMatchCategory() {
        return mBuilder.mForceMatchCategory;
    }

    public Gender getGender() {
        return mBuilder.mGender;
    }

    public NativeAdContainerType getNativeAdContainerType() {
        return mBuilder.mNativeAdContainerType;
    }

    /**
     * Always returns false; no builder field affects it.
     */
    public boolean isSupMediaView() {
        return false;
    }

    public enum Gender {
        UN_KNOW,
        MALE,
        FEMALE,
    }

    public enum NativeAdContainerType {
        ACTIVITY_LIST,
        ACTIVITY_CARD,
        WINDOW_FOR_LIST,
        WINDOW_FOR_CARD,
        UN_KNOW,
    }

    public static final class Builder {
        private boolean bPrepareIcon = false;
        private boolean bPrepareBanner = false;
        private boolean bOptimize = true;
        private boolean bParallelRequest = false;
        private String mKeywords = null;
        /**
         * The default expiry is 3600 * 1000 = 3600000. The best waiting time and mSuperQBstW both
         * default to 5 * 1000 = 5000.
         */
        private long mExpireTime = 3600 * 1000;
        private long mBestWaitingTime = 5 * 1000;
        private boolean bCheckFbApp = false;
        private boolean bWaterfallRequest = true;
        private long mSuperQBstW = 5 * 1000;
        /**
         * Without setters, the category id is 0, mForceMatchCategory is false and the Facebook
         * click view scale is 0.
         */
        private int mCategoryId;
        private Gender mGender = Gender.UN_KNOW;
        private boolean mForceMatchCategory;
        private boolean bMuted = true;
        private NativeAdContainerType mNativeAdContainerType = NativeAdContainerType.UN_KNOW;
        private double mFacebookAdClickViewScale = 0;
        private HashMap<String, Long> mAdsExpireTimeMap = new HashMap<>();
        private HashMap<String, Long> mAdSourceTimeoutMap = new HashMap<>();
        private HashMap<String, Long> mAdClickDelayTimeoutMap = new HashMap<>();

        public Builder() {

        }

        public Builder setExpiredTime(long expiredTime) {
            mExpireTime = expiredTime;
            return this;
        }

        public Builder setBestWaitingTime(long waitingTime) {
            mBestWaitingTime = waitingTime;
            return this;
        }

        public Builder setPrepareIcon(boolean bNeed) {
            bPrepareIcon = bNeed;
            return this;
        }

        /**
         * Sets the waterfall flag and mSuperQBstW together; getWaterfallBstWtime reads mSuperQBstW
         * back.
         */
        public Builder setWaterfallRquest(boolean bNeed, long maxBstW) {
            bWaterfallRequest = bNeed;
            mSuperQBstW = maxBstW;
            return this;
        }

        public Builder setCheckFbApp(boolean bNeed) {
            bCheckFbApp = bNeed;
            return this;
        }

        /**
         * customEventType must not be null, because its mKey is read here. A second call for the
         * same type overwrites the first value.
         */
        public Builder setAdSourceExpireTime(final CustomEventType customEventType, long timeDiff) {
            mAdsExpireTimeMap.put(customEventType.mKey, timeDiff);
            return this;
        }

        public Builder setAdSourceTimeout(final CustomEventType customEventType, long timeout) {
            mAdSourceTimeoutMap.put(customEventType.mKey, timeout);
            return this;
        }

        /**
         * The strategy helper writes entries into mAdsExpireTimeMap, where they can overwrite or
         * sit beside entries from setAdSourceExpireTime.
         */
        public Builder setAdSourceExpireTimeStrategy(final String strategy, long timeDiff) {
            AdSourceExpireTimeStrategy.forAdExpireTimeStrategy(mAdsExpireTimeMap, strategy, timeDiff);
            return this;
        }

        public Builder setAdSourceExpireTimeStrategy(final String strategy) {
            // The one-argument form passes 60 * 1 = 60 as timeDiff.
            AdSourceExpireTimeStrategy.forAdExpireTimeStrategy(mAdsExpireTimeMap, strategy, 60 * 1);
            return this;
        }

        public Builder setAdClickDelayTimeStrategy(final String strategy) {
            // Fills the click delay map from the strategy with 0 and TimeUnit.MILLISECONDS as the
            // arguments.
            AdSourceExpireTimeStrategy.forAdDelayTimeStrategy(mAdClickDelayTimeoutMap, strategy, 0, TimeUnit.MILLISECONDS);
            return this;
        }

        public Builder setFacebooadClickViewScale(double jospScale) {
            mFacebookAdClickViewScale = jospScale;
            return this;
        }

        public Builder setPrepareBanner(boolean bNeed) {
            bPrepareBanner = bNeed;
            return this;
        }

        public Builder setParallelRequest(boolean bNeed) {
            bParallelRequest = bNeed;
            return this;
        }

        public Builder setOptimize(boolean bOptimize) {
            this.bOptimize = bOptimize;
            return this;
        }

        public Builder setKeywords(String keywords) {
            mKeywords = keywords;
            return this;
        }

        public Builder setGender(Gender gender) {
            mGender = gender;
            return this;
        }

        public Builder setNativeAdContainer(NativeAdContainerType nativeAdContainerType) {
            mNativeAdContainerType = nativeAdContainerType;
            return this;
        }

        public Builder setCategoryId(int categoryId) {
            mCategoryId = categoryId;
            return this;
        }

        public Builder setForceMatchCategory(boolean forceMatchCategory) {
            mForceMatchCategory = forceMatchCategory;
            return this;
        }

        /**
         * The overload is chosen by argument types: (long, int, boolean) adds an interval filter,
         * and (int, long, boolean) below adds a count filter. For example, addFilter(id, 1000L, 3,
         * true) goes here, while addFilter(id, 3, 1000L, true) goes to the count filter.
         */
        public Builder addFilter(String placementId, long interval, int firstCount, boolean reportFilterAd) {
            DuplicateAdFilter.getInstance().addIntervalFilter(placementId, interval, firstCount, reportFilterAd);
            return this;
        }

        public Builder addFilter(String placementId, int showCount, long expireTime, boolean reportFilterAd) {
            DuplicateAdFilter.getInstance().addCountFilter(placementId, showCount, expireTime, reportFilterAd);
            return this;
        }

        /**
         * Registers both interval and count limits in one call on the singleton. It takes effect
         * even if build() is never called.
         */
        public Builder addFilter(String placementId, long interval, int firstCount,
                int showCount, long expireTime, boolean reportFilterAd) {
            DuplicateAdFilter.getInstance().addFilter(placementId, interval, firstCount, showCount, expireTime, reportFilterAd);
            return this;
        }

        public Builder setMuted(boolean muted) {
            bMuted = muted;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
