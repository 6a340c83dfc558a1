/*
 * Stores the application context and, when options are given, creates an interstitial instance for
 * each listed source and initialises its SDK. The options are cleared once initialisation
 * finishes, so getStarkOptions returns null after init returns, except while starkSourceInit is
 * running.
 */
package org.galvalor.stark.interstitial.common;

import android.content.Context;

import java.util.ArrayList;

import org.galvalor.stark.interstitial.CustomEventInterstitial;
import org.galvalor.stark.interstitial.CustomEventType;
import org.galvalor.stark.interstitial.factory.InterstitialFactory;

public class StarkInterstitialSDK {

  // for debug
  public static final boolean DEBUG = false;
  public static final String TAG = "StarkRewardSDK";

  private static Context mContext = null;
  private static StarkInterstitialOptions mStarkInterstitialOptions = null;

  public static void init(Context context) {
    init(context, null);
  }

  public static void init(Context context, StarkInterstitialOptions mStarkOptions) {
    // A null context keeps any previously stored context.
    if (context != null) {
      mContext = context.getApplicationContext();
    }

    /**
     * StarkSDK初始化
     */
    if (mStarkOptions != null) {
      StarkInterstitialSDK.mStarkInterstitialOptions = mStarkOptions;
      // 初始化StarkSubSDK
      starkSourceInit(context);
    }
  }

  public static Context getContext() {
    return mContext;
  }

  /**
   * Initialize any SDK that should be initialized
   */
  private static void starkSourceInit(Context context) {
    ArrayList<CustomEventType> starkSourcesList = mStarkInterstitialOptions
        .getSourcesListInit();
    if (starkSourcesList == null) {
      return;
    }

    try {
      // The try wraps the whole loop, so an exception from one source stops the remaining sources
      // from being initialised.
      for (CustomEventType event : starkSourcesList) {
        CustomEventInterstitial instance = InterstitialFactory.createByClassName(event.mClassName);
        if (instance != null && instance.isSupprot()) {
          instance.initSdk(context);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // The options are dropped even if initialisation threw; a later init call must pass them
      // again.
      mStarkInterstitialOptions = null;
    }
  }

  public static StarkInterstitialOptions getStarkOptions() {
    return mStarkInterstitialOptions;
  }
}
