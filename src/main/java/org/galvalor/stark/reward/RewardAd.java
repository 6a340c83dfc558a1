/*
 * Base for a loaded reward ad. Subclasses implement showing, readiness, destruction and the
 * recordImpression and recordClick hooks, while this class keeps the event type, the expiry values
 * and the record flags. The notify methods forward events to an optional RewardEventListener and
 * use the flags so each record hook runs at most once per instance. isExpired compares the current
 * time against a timestamp and a lifetime that subclasses set.
 */
package org.galvalor.stark.reward;

import android.support.annotation.Nullable;

import org.galvalor.stark.reward.common.RewardTerm;

public abstract class RewardAd {
    public abstract void show();

    public abstract boolean isReady();

    public abstract boolean isDestroy();

    public abstract void destroy();

    private boolean isShown;

    private RewardCustomEventType customEventType;

    private long mExpireTime;

    private long mTimestamp;

    private boolean mImpressionRecorded;
    private boolean mClickRecorded;

    private RewardEventListener eventListener;

    protected final void setCustomEventType(RewardCustomEventType customEventType) {
        this.customEventType = customEventType;
    }

    public final RewardCustomEventType getCustomEventType() {
        return customEventType;
    }

    public void setAdEventListener(RewardEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * The listener hears every impression, and isShown is set only when a listener is present;
     * recordImpression runs only on the first call.
     */
    public final void notifyAdImpressed(RewardAd rewardAd) {
        if (eventListener != null) {
            eventListener.onRewardAdImpression(rewardAd);
            setIsShown(true);
        }
        if (!isImpressionRecorded()) {
            setImpressionRecorded();
            recordImpression();
        }
    }

    public void setIsShown(boolean shown) {
        isShown = shown;
    }

    /**
     * The listener hears every click, but recordClick runs only on the first call.
     */
    public final void notifyAdClicked(RewardAd rewardAd) {
        if (eventListener != null) {
            eventListener.onRewardAdClicked(rewardAd);
        }

        if (!isClickRecorded()) {
            setClickRecorded();
            recordClick();
        }
    }

    public final void notifyAdClosed() {
        if (eventListener != null) {
            eventListener.onRewardAdClosed();
        }
    }


    public void notifyAdRewarded(RewardTerm rewardTerm) {
        if (eventListener != null) {
            eventListener.onRewarded(rewardTerm);
        }
    }

    protected final void setExpireTime(@Nullable long time) {
        mExpireTime = time;
    }

    protected final void setTimestamp(@Nullable long time) {
        mTimestamp = time;
    }

    public abstract void recordImpression();

    public abstract void recordClick();

    public boolean isShown() {
        return isShown;
    }

    @Nullable
    public long getExpireTime() {
        return mExpireTime;
    }

    /**
     * Example: with timestamp 1000 and lifetime 500, the ad is live at 1400 and expired at 1501. A
     * clock earlier than the timestamp also counts as expired. With neither value set, any
     * positive current time counts as expired.
     */
    public boolean isExpired() {
        long now = System.currentTimeMillis();
        if (now < mTimestamp) {
            return true;
        }

        if ((now - mTimestamp) > mExpireTime) {
            return true;
        }

        return false;
    }

    public final boolean isImpressionRecorded() {
        return mImpressionRecorded;
    }

    public final void setImpressionRecorded() {
        mImpressionRecorded = true;
    }

    public final boolean isClickRecorded() {
        return mClickRecorded;
    }

    public final void setClickRecorded() {
        mClickRecorded = true;
    }

    /**
     * Receives the events that the notify methods forward: impression, click, close and the
     * granted reward term.
     */
    public interface RewardEventListener {

        void onRewardAdImpression(RewardAd ad);

        void onRewardAdClicked(RewardAd ad);

        void onRewardAdClosed();

        void onRewarded(RewardTerm value);
    }
}
