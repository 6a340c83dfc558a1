/*
 * Base for per-network reward adapters that CustomEventRewardLoader drives: isReady2 gates
 * loading, loadAd starts a load and reports the result through RewardAdapterListener, and the
 * personalization flag follows the global StarkAdSupport setting.
 */
package org.galvalor.stark.reward;

import android.content.Context;

import java.util.Map;

import org.galvalor.stark.support.adbase.StarkAdSupport;

public abstract class RewardAdapter {

    public boolean isPersonalizedAdEnabled() {
        return StarkAdSupport.isPersonalizedAdEnable();
    }

    public abstract RewardAdapter loadAd(final Context context, Map<String, Object> extras, RewardAdapterListener listener);

    public abstract boolean isReady2();

    public abstract void destroy();


    public interface RewardAdapterListener {
        void onRewardAdLoaded(RewardAd rewardAd);

        void onRewardAdFailed(RewardErrorCode errorCode);
    }
}
