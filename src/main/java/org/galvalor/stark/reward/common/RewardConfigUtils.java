package org.galvalor.stark.reward.common;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.galvalor.stark.reward.RewardCustomEventType;
import org.galvalor.stark.reward.RewardNetworkConfig;

/**
 * Parses a reward strategy "tag:id,tag:id" (tags are RewardCustomEventType codes) into network
 * configs, in the order given. Entries with an unknown tag or without an id are skipped.
 */
public class RewardConfigUtils {

    public static void addNetworkConfig(List<RewardNetworkConfig> outList, String strategy, long timeout) {
        if (TextUtils.isEmpty(strategy) || outList == null) {
            return;
        }
        for (String entry : strategy.split(",")) {
            String[] typeInfo = entry.split(":");
            if (typeInfo.length != 2 || TextUtils.isEmpty(typeInfo[0]) || TextUtils.isEmpty(typeInfo[1])) {
                continue;
            }
            String code = typeInfo[0].toLowerCase().trim();
            for (RewardCustomEventType type : RewardCustomEventType.values()) {
                if (type.code.equals(code)) {
                    Map<String, Object> extras = new HashMap<>();
                    extras.put("placement_id", typeInfo[1].trim());
                    // The adapters unbox this as a Long.
                    extras.put("timeout_duration", timeout);
                    extras.put("network_weight", -1);
                    outList.add(new RewardNetworkConfig(type, -1f, extras));
                }
            }
        }
    }
}
