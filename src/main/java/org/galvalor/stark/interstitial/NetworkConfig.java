package org.galvalor.stark.interstitial;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class NetworkConfig {

    private CustomEventType eventType;
    private float weight;
    private Map<String, Object> extras;

    private String sessionId;

    public NetworkConfig() {
        extras = new HashMap<>();
    }

    /**
     * @param type Interstitial Ad type.
     * @param weight the weight number of an interstitial ad used to be sort interstitial ad.
     * @param extras any interstitial ad parameters.
     */
    public NetworkConfig(@NonNull CustomEventType type, float weight,
                         @NonNull Map<String, Object> extras) {
        // Copies the caller's map so that later putExtra calls do not change it. The clear() right
        // after it has no effect on the new map.
        this.extras = new HashMap<>();
        eventType = type;
        this.extras.clear();
        this.extras.putAll(extras);
        setWeight(weight);
    }

    /**
     * @param weight the new weight number the interstitial ad.
     */
    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getWeight() {
        return weight;
    }

    /**
     * @param key     key
     * @param extra extra
     */
    public void putExtra(String key, Object extra) {
        extras.put(key, extra);
    }

    /**
     * @return Interstitial Ad event type.
     */
    @NonNull
    public CustomEventType getEventType() {
        return eventType;
    }

    /**
     * @return Interstitial Ad parameters.
     */
    @NonNull
    public Map<String, Object> getExtras() {
        return extras;
    }

    /**
     * @param sessionId sessionId
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        // An existing session_id extra is kept, so once a request id is set, a later id never
        // overwrites it in the extras.
        if ((extras != null) && !extras.containsKey("session_id"))
            extras.put("session_id", sessionId);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
