/*
 * Immutable-looking options built by Builder that list which sources should initialise their SDKs
 * and can hold a nested options object. The built instance keeps a reference to its Builder and
 * reads the Builder's fields on every call, so sources added after build() still show up in
 * getSourcesListInit.
 */
package org.galvalor.stark.interstitial.common;

import java.util.ArrayList;

import org.galvalor.stark.interstitial.CustomEventType;

public class StarkInterstitialOptions {

  private Builder mBuilder;

  StarkInterstitialOptions(Builder builder) {
    mBuilder = builder;
  }

  /**
   * Returns whatever was passed to setStarkSDKSub, or null if that was never called.
   */
  public StarkInterstitialOptions shouldStarkSDKSub() {
    return mBuilder.mStarkRewardOptions;
  }

  public ArrayList<CustomEventType> getSourcesListInit() {
    return mBuilder.mSourcesList;
  }

  public static final class Builder {

    private StarkInterstitialOptions mStarkRewardOptions;
    private ArrayList<CustomEventType> mSourcesList = new ArrayList<>();

    public Builder setStarkSDKSub(StarkInterstitialOptions starkSDK) {
      this.mStarkRewardOptions = starkSDK;
      return this;
    }

    /**
     * @param event source whose SDK should be initialized
     */
    public Builder addInitSource(CustomEventType event) {
      // Duplicates are kept, so a source added twice is initialised twice by StarkInterstitialSDK.
      mSourcesList.add(event);
      return this;
    }

    public Builder addInitSource(CustomEventType event, boolean needAdd) {
      if (needAdd) {
        mSourcesList.add(event);
      }
      return this;
    }

    public StarkInterstitialOptions build() {
      StarkInterstitialOptions rewardOptions = new StarkInterstitialOptions(
          this);
      return rewardOptions;
    }

  }
}
