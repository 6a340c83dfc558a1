/*
 * Keeps a single reward ad in one static, globally shared field.
 */
package org.galvalor.stark.reward;

public class RewardAdHolder {

    public static RewardAd rewardAd;
}
