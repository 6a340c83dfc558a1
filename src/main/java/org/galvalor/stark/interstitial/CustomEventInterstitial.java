/*
 * Base class that each network adapter extends. AdapterLoader creates it by class name, checks
 * isSupprot, then calls load, which reports back through LoadListener.
 */
package org.galvalor.stark.interstitial;

import android.content.Context;

import java.util.Map;

import org.galvalor.stark.support.adbase.StarkAdSupport;

public abstract class CustomEventInterstitial {
  
  public abstract boolean isSupprot();
  
  public boolean initSdk(Context context) {
	  return false;
  }

  /**
   * SerialLoader keeps the returned instance so it can call destroy later; the loaded ad itself
   * arrives through onAdLoaded.
   */
  public abstract CustomEventInterstitial load(final Context context, final Map<String, Object> localExtrasObject, final LoadListener listener) ;

  public abstract void destroy() ;
  
  //-------------------- common function ------------------------
  public boolean isPersonalizedAdEnable() {
	   return StarkAdSupport.isPersonalizedAdEnable();
  }

  public interface LoadListener {
    void onAdLoaded(InterstitialAd interstitialAd) ;
    void onAdFailed(InterstitialErrorCode errorCode) ;
  }
}
