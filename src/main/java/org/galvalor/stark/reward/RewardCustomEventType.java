/*
 * Lists the supported reward networks, each with a short code, a key and the fully qualified
 * adapter class name. RewardManager matches frequency limits against key, and
 * CustomEventRewardLoader hands className to RewardAdapterFactory, so renaming or moving an
 * adapter class needs the matching change here.
 */
package org.galvalor.stark.reward;

public enum RewardCustomEventType {
    FACEBOOK_REWARD_VIDEO("anr", "facebook_reward_video", "org.galvalor.stark.reward.adapter.FacebookReward"),
    ADMOB_REWARD_VIDEO("abr", "admob_reward_video", "org.galvalor.stark.reward.adapter.AdmobReward"),
    VUNGLE_REWARD_VIDEO("vr", "vungle_reward_video", "org.galvalor.stark.reward.adapter.VungleReward"),
    APPLOVIN_REWARD_VIDEO("alr", "applovin_reward_video", "org.galvalor.stark.reward.adapter.ApplovinReward"),
    UNITY_REWARD_VIDEO("unr", "unity_reward_video", "org.galvalor.stark.reward.adapter.UnityReward"),
    ADCOLONY_REWARD_VIDEO("acr", "adcolony_reward_video", "org.galvalor.stark.reward.adapter.AdcolonyReward"),
    DISPLAY_REWARD_VIDEO("dis", "display_reward_video", "org.galvalor.stark.reward.adapter.DisplayIoReward"),
    ;


    public String code;
    public String key;
    public String className;

    RewardCustomEventType(String part1, String part2, String className) {
        this.code = part1;
        this.key = part2;
        this.className = className;
    }

}
