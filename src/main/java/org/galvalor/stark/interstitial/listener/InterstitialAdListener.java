package org.galvalor.stark.interstitial.listener;

import org.galvalor.stark.interstitial.InterstitialAd;
import org.galvalor.stark.interstitial.InterstitialErrorCode;

/**
 * Hears the result of InterstitialAdLoader.loadAd: one loaded ad, or the error that ended the chain.
 */
public interface InterstitialAdListener {
    void onInterstitialAdLoaded(InterstitialAd interstitialAd);

    void onInterstitialAdError(InterstitialErrorCode errorCode);
}
