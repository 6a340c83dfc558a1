/*
 * Holds one network's place in the loading order: its event type, a float priority, and an extras
 * map that CustomEventRewardLoader passes to the adapter's loadAd. RewardManager writes expiry
 * extras into the map, and setSessionId adds a session id entry unless one is already present.
 */
package org.galvalor.stark.reward;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class RewardNetworkConfig {
    private float priority;
    private String sessionId;
    private RewardCustomEventType type;
    private Map<String, Object> extras = new HashMap<>();

    public RewardNetworkConfig() {

    }

    public RewardNetworkConfig(RewardCustomEventType type, float priority, Map<String, Object> serverExtras) {
        this.type = type;
        extras.clear();
        // Copies the entries into this config's own map; a null serverExtras makes putAll throw.
        extras.putAll(serverExtras);
        setPriority(priority);
    }

    public void setPriority(float priority) {
        this.priority = priority;
    }

    public float getPriority() {
        return priority;
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    public RewardCustomEventType getType() {
        return type;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        // An existing session_id extra is kept unchanged, although the field is still updated.
        if (extras != null && !extras.containsKey("session_id")) {
            extras.put("session_id", sessionId);
        }
    }

    @Override
    public String toString() {
        // Logs the type and the extras count, then returns Object's default string.
        Log.i("RewardNetwork", "mSupportAdsType = " + type + "__mExtras Size = " + extras.size());
        return super.toString();
    }
}
