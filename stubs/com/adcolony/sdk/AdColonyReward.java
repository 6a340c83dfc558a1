// Stand-in for an AdColony reward: the zone whose ad granted it.
package com.adcolony.sdk;

public class AdColonyReward {
    final String zoneId;

    AdColonyReward(String zoneId) {
        this.zoneId = zoneId;
    }
}
