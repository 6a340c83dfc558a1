/*
 * Turns a network config into a loading reward adapter. It takes the adapter class name from the
 * config's type, asks RewardAdapterFactory for an instance, checks isReady2, then calls loadAd
 * with the config's extras and the listener. Every failure path calls adListener.onRewardAdFailed
 * and returns null, so a caller gets either a started adapter or a failure callback.
 */
package org.galvalor.stark.reward;

import android.content.Context;
import android.util.Log;

import org.galvalor.stark.reward.factory.RewardAdapterFactory;

class CustomEventRewardLoader {
    public static RewardAdapter loadRewardAd(Context context, RewardNetworkConfig networkConfig, RewardAdapter.RewardAdapterListener adListener) {
        Log.d("CustomEventRewardDispatcher", "loadRewardAd");
        Exception exception;

        RewardAdapter customEventRewardAdapter = null;
        // When the config or its type is null, this empty name is what the factory receives.
        String customEventRewardClassName = "";
        try {
            if (networkConfig != null && networkConfig.getType() != null) {
                customEventRewardClassName = networkConfig.getType().className;
                Log.i("CustomEventRewardDispatcher", "Custom Native ClassName = " + customEventRewardClassName);
            }

            customEventRewardAdapter = RewardAdapterFactory.getAdapter(customEventRewardClassName);
        } catch (Exception e) {
            exception = e;
            Log.e("CustomEventRewardDispatcher", "Failed to load Custom Event reward class: " + customEventRewardClassName, exception);
            adListener.onRewardAdFailed(RewardErrorCode.REWARD_ADAPTER_NOT_FOUND);
            return null;
        }

        try {
            // A missing adapter and one that reports not ready are both treated as not found, not
            // as an unspecified error.
            if (customEventRewardAdapter == null || !customEventRewardAdapter.isReady2()) {
                adListener.onRewardAdFailed(RewardErrorCode.REWARD_ADAPTER_NOT_FOUND);
                return null;
            }

            // The caller gets the adapter that loadAd returns, not necessarily the instance the
            // factory created.
            customEventRewardAdapter = customEventRewardAdapter.loadAd(context, networkConfig.getExtras(), adListener);
            return customEventRewardAdapter;
        } catch (Exception e) {
            exception = e;
        }

        // Reached only when the readiness check or loadAd threw; that case is reported as
        // UNSPECIFIED.
        Log.e("CustomEventRewardDispatcher", "Loading custom event interstitial threw an error.", exception);
        adListener.onRewardAdFailed(RewardErrorCode.UNSPECIFIED);
        return null;

    }
}
