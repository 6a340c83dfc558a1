// Stand-in for MobPower's ad callbacks.
package com.mobpower.api;

public interface AdListener {
    void onAdLoadError(String error);

    void onAdLoadSuccess(Ad ad);

    void onAdClick(Ad ad);

    void onAdShow(Ad ad);

    void onDismissLoading(Ad ad);

    void onVideoPlay(Ad ad);

    void onVideoPause(Ad ad);

    void onVideoEnd(Ad ad);

    void onAdClose(Ad ad);
}
