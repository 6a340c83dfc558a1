/*
 * Base for a loaded interstitial, holding the state that every adapter's ad shares: one-time
 * impression and click flags, the event type, a shown flag and an expiry window. Subclasses call
 * the protected notify methods as events occur. These forward to the optional event and reward
 * listeners and, for impressions and clicks, call the abstract record methods only while the
 * matching flag is unset.
 */
package org.galvalor.stark.interstitial;

import android.support.annotation.Nullable;

import org.galvalor.stark.reward.common.RewardTerm;

public abstract class InterstitialAd {

	private boolean mImpressionRecorded;
	private boolean mClickRecorded;
	private CustomEventType customEventType;
	private InterstitialEventListener eventListener;
	private onRewardVideoListener onRewardVideoListener;

	private long mTimestamp;
	private long mExpireTime;
	private boolean isShown;

    /**
     * Returns true if an impression has been recorded for this ad.
     */
    public final boolean isImpressionRecorded() {
        return mImpressionRecorded;
    }

    public final void setImpressionRecorded() {
        mImpressionRecorded = true;
    }

    /**
     * Returns true if a click has been recorded for this ad.
     */
    public final boolean isClickRecorded() {
        return mClickRecorded;
    }

    public final void setClickRecorded() {
        mClickRecorded = true;
    }
    
    protected final void setCustomEventType(CustomEventType eventType) {
    	customEventType = eventType;
    }
    
    public final CustomEventType getCustomEventType() {
    	return customEventType;
    }

    public void setAdEventListener(InterstitialEventListener listener) {
    	eventListener = listener;
    }
    
    public void setOnRewardVideoListener(onRewardVideoListener listener) {
    	onRewardVideoListener = listener;
    }

    /**
     * The listener hears every impression callback, but recordImpression runs only on the first,
     * because the flag is set before it is called.
     */
    protected final void notifyAdImpressed(InterstitialAd ad) {
    	if (this.eventListener != null) {
    		eventListener.onInterstitialAdShow(ad);
    	}
    	if (!isImpressionRecorded()) {
    		setImpressionRecorded();
    		recordImpression();
    	}
    }

	protected void setIsShown(boolean show) {
		this.isShown = show;
	}
    
    /**
     * Same pattern as impressions: every click reaches the listener, but only the first calls
     * recordClick.
     */
    protected final void notifyAdClicked(InterstitialAd ad) {
    	if (this.eventListener != null) {
    		eventListener.onInterstitialAdClicked(ad);
    	}
    	if (!isClickRecorded()) {
    		setClickRecorded();
    		recordClick();
    	}
    }
    
    /**
     * Reward callbacks are dropped silently when no reward listener has been set.
     */
    protected final void notifyRewarded(RewardTerm term) {
    	if (this.onRewardVideoListener != null) {
    		onRewardVideoListener.onRewarded(term);
    	}
    }

	protected final void notifyRewardedFailed() {
		if (this.onRewardVideoListener != null) {
			onRewardVideoListener.onFailed();
		}
	}

	protected final void notifyRewardedVideoCompleted() {
		if (this.onRewardVideoListener != null) {
			onRewardVideoListener.onRewardedVideoCompleted();
		}
	}

	protected final void notifyAdClosed() {
    	if (this.eventListener != null) {
    		eventListener.onInterstitialAdClosed();
    	}
    }

	public abstract void show() ;

	public abstract boolean isReady() ;
	
	public abstract boolean isDestroy();

	public abstract void destroy() ;
	
	/**
	 * The value is in milliseconds, measured from the timestamp in isExpired.
	 */
	protected final void setExpireTime(@Nullable long expireTime) {
		mExpireTime = expireTime;
	}
	
	protected final void setTimestamp(@Nullable long timestamp) {
		mTimestamp = timestamp;
	}
	
	public boolean isShown() {
		return isShown;
	}
	
	@Nullable
	public long getExpireTime() {
		return mExpireTime;
	}
	
	/**
	 * The ad counts as expired when the clock reads earlier than the timestamp or when the elapsed
	 * time exceeds the window. With timestamp 1,000 and window 500, the ad is not expired at 1,500
	 * (elapsed 500) but is at 1,501. With both fields left at zero, any positive clock reading
	 * counts as expired.
	 */
	public boolean isExpired() {
		long currentTime = System.currentTimeMillis();
		if (currentTime < mTimestamp) { // the time is error
			return true;
		}
		return currentTime - mTimestamp > mExpireTime;
	}

	public abstract void recordImpression();
	
    public abstract void recordClick();

    /**
	 * 自有库广告事件监听接口
	 */
    public interface InterstitialEventListener {

        /**
         * 广告曝光
         * @param baseAd
         */
        void onInterstitialAdShow(InterstitialAd baseAd);
        /**
         * 广告点击
         * @param baseAd
         */
        void onInterstitialAdClicked(InterstitialAd baseAd);
        /**
         * 广告关闭
         */
        void onInterstitialAdClosed();
    }

    public interface onRewardVideoListener {
    	public void onRewarded(RewardTerm rewardPrice);

    	public void onFailed();
    	
    	public void onRewardedVideoCompleted();
    }
}
