package org.galvalor.stark.common;

import android.content.Context;

import org.galvalor.stark.nativeads.AdLoaderParameters;

/**
 * Host hook: lets the app see SDK init, rewrite strategies and sort loads.
 */
public interface StarkSDKSub {
    void forStarkSDKInitHandle(Context context);

    String forStrategyHandle(AdLoaderParameters.Builder builder, String strategy, long timeout);

    void forLoadAdHandle(AdLoaderParameters parameters, AdSortSub adSortSub);

    interface AdSortSub {
        void forSortLoadNativeAd(String strategy);
    }
}
