package org.galvalor.stark.reward.common;

import android.text.TextUtils;

import java.util.HashMap;

import org.galvalor.stark.reward.RewardCustomEventType;

/**
 * Parses a per-source expiry strategy "tag:minutes,tag:minutes" into milliseconds keyed by
 * RewardCustomEventType.key. A value that does not parse takes the default (minutes too).
 */
public class RewardFrequencyUtils {

    public static void putLimit(HashMap<String, Long> outMap, String strategy, long defaultMinutes) {
        if (TextUtils.isEmpty(strategy) || outMap == null) {
            return;
        }
        for (String entry : strategy.split(",")) {
            String[] typeInfo = entry.split(":");
            if (typeInfo.length != 2 || TextUtils.isEmpty(typeInfo[0]) || TextUtils.isEmpty(typeInfo[1])) {
                continue;
            }
            String code = typeInfo[0].toLowerCase().trim();
            long minutes;
            try {
                minutes = Long.valueOf(typeInfo[1].trim());
            } catch (Exception ignore) {
                minutes = defaultMinutes > 0 ? defaultMinutes : 60;
            }
            for (RewardCustomEventType type : RewardCustomEventType.values()) {
                if (type.code.equals(code)) {
                    outMap.put(type.key, minutes * 60 * 1000);
                }
            }
        }
    }
}
