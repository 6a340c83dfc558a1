/*
 * Holds the settings for one native ad request as public fields the caller fills in, plus a cache
 * key that is computed on first use.
 */
package org.galvalor.stark.nativeads;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * Request parameters handed to a native ad source.
 */

public class AdRequestParameters {

    public String placementId;
    public NativeAdOptions.Gender gender = null;
    public long bestWaitingTime;
    public double ratio;
    public NativeAdOptions.NativeAdContainerType containerType = null;
    public boolean prepareBanner;
    public boolean prepareIcon;
    public HashMap<String, Long> clickDelayTimeMap;
    public int adCount;
    public long timeout;
    public String unitId;
    public int adType;
    public String sessionId;
    public String extraKeyA;
    public String extraKeyB;
    public boolean supportMediaView;
    public boolean muted;
    public int requestType;
    public double clickScale;
    public String realPlacementId;
    public String packageName;
    public String adPlacementId;
    public String requestSourceId;

    private String cachedKey = "";

    /**
     * requestType 1 marks a single request, and the parallel loader always sets it.
     */
    public boolean isSingleRequest() {
        return requestType == 1;
    }

    /**
     * Builds the key on the first call from the hash of sessionId, unitId, placementId, extraKeyA
     * and extraKeyB joined as strings (a null field joins as "null"), then returns the stored
     * value, so fields changed afterwards do not alter it.
     */
    public String getCacheKey() {
        if (TextUtils.isEmpty(cachedKey)) {
            cachedKey = "" + (sessionId + unitId + placementId + extraKeyA + extraKeyB).hashCode();
        }
        return cachedKey;
    }

}
