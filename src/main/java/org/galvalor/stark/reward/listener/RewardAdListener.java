package org.galvalor.stark.reward.listener;

import org.galvalor.stark.reward.RewardAd;
import org.galvalor.stark.reward.RewardErrorCode;

/**
 * Hears the result of RewardManager.load: one loaded ad, or the error that ended the chain.
 */
public interface RewardAdListener {
    void onRewardAdLoaded(RewardAd rewardAd);

    void onRewardAdFailed(RewardErrorCode errorCode);
}
