/*
 * Builds and drives a SerialRewardAdLoader for one placement. RewardManagerBuilder collects
 * network configs and frequency limits. build fills in missing priorities and expiry times, sorts
 * the configs from highest to lowest priority, and passes them to the loader. load and
 * loadWithCallback then forward to that loader.
 */
package org.galvalor.stark.reward;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.galvalor.stark.reward.common.RewardConfigUtils;
import org.galvalor.stark.reward.common.RewardFrequencyUtils;
import org.galvalor.stark.reward.listener.RewardAdListener;

public class RewardManager {

    private SerialRewardAdLoader loader;

    RewardManager(SerialRewardAdLoader loader) {
        this.loader = loader;
    }

    public void load() {
        loader.loadReward();
    }

    /**
     * Only registers the listener; loading starts when load is called.
     */
    public void loadWithCallback(RewardAdListener listener) {
        loader.setAdListener(listener);
    }

    public static class RewardManagerBuilder {

        public List<RewardNetworkConfig> configs = new ArrayList<>();
        /**
         * One hour in milliseconds, used as the expiry extra when neither a frequency limit nor a
         * type-specific value applies.
         */
        private long defaultExpireTime = 60 * 60 * 1000;

        private String placementId;

        private long cacheTime;

        private HashMap<String, Long> frequencyLimits = new HashMap<>();

        private Context context;
        private Activity activity;

        public RewardManagerBuilder(Context context, String placementId) {
            this.context = context;
            this.placementId = placementId;
        }

        public RewardManagerBuilder addNetwork(String key, long part2) {
            RewardConfigUtils.addNetworkConfig(configs, key, part2);
            return this;
        }

        /**
         * Each call stores the fixed value 60 for the given key; build later copies it into the
         * matching config's expiry extra.
         */
        public RewardManagerBuilder setFrequencyLimit(String type) {
            RewardFrequencyUtils.putLimit(frequencyLimits, type, 60L);
            return this;
        }

        public RewardManagerBuilder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public RewardManager build() {
            for (int i = 0; i < configs.size(); ++i) {
                RewardNetworkConfig config = configs.get(i);
                // A negative priority is replaced by the config's position counted from the end.
                // With three configs, index 0 gets 3, index 1 gets 2 and index 2 gets 1, so these
                // configs keep their list order after sorting.
                if (config.getPriority() < 0) {
                    config.setPriority(configs.size() - i);
                }

                long time = 0;
                if (frequencyLimits.containsKey(config.getType().key)) {
                    time = frequencyLimits.get(config.getType().key);
                }

                // A positive frequency limit wins. Otherwise FACEBOOK_REWARD_VIDEO gets 2700000
                // and every other type gets defaultExpireTime.
                if (time > 0) {
                    config.putExtra("key_interstitial_expire_time", time);
                } else if (config.getType() == RewardCustomEventType.FACEBOOK_REWARD_VIDEO) {
                    config.putExtra("key_interstitial_expire_time", 2700000l);
                } else {
                    config.putExtra("key_interstitial_expire_time", defaultExpireTime);
                }
            }

            Collections.sort(configs, new Comparator<RewardNetworkConfig>() {
                @Override
                public int compare(RewardNetworkConfig config, RewardNetworkConfig t1) {
                    return compareByPriority(config, t1);
                }

                public int compareByPriority(RewardNetworkConfig config, RewardNetworkConfig t1) {
                    // Comparing t1 against config sorts in descending order, so the highest
                    // priority loads first; Collections.sort is stable, so equal priorities keep
                    // their insertion order.
                    return Float.valueOf(t1.getPriority())
                            .compareTo(config.getPriority());
                }
            });

            return new RewardManager(new SerialRewardAdLoader(context, activity, configs, placementId, cacheTime));
        }
    }

}
