/*
 * Loads a requested number of native ads for one unit. It first drains the shared NativeAdCache,
 * then walks the configured network bundles in order until enough ads are collected or the list
 * runs out. Each network request is asynchronous, and its callback either advances to the next
 * bundle through tryNextNetwork or reports success, with ads accumulating in loadedAds across
 * bundles. The listener is cleared after the first notification, so later outcomes reach only
 * ReportQueue. Cancelling hands any collected ads back to the cache.
 */
package org.galvalor.stark.nativeads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.galvalor.stark.bodensee.EventLogger;
import org.galvalor.stark.bodensee.ReportQueue;
import org.galvalor.stark.bodensee.report.AdLoaderEvent;
import org.galvalor.stark.common.util.Utils;
import org.galvalor.stark.duplicate.DuplicateAdFilter;
import org.galvalor.stark.nativeads.Listener.NativeAdsListener;
import org.galvalor.stark.nativeads.cache.NativeAdCache;

class BatchNativeAdsLoader {
    private List<NativeBundle> networks;
    private String unitId;
    /**
     * Index of the bundle being tried; it only ever increases and is never reset, so a second
     * loadAds on the same instance resumes after the last bundle used.
     */
    private int networkIndex;
    /**
     * Total requested count; the amount still needed is always derived as adCount minus
     * loadedAds.size().
     */
    private int adCount;
    private NativeAdsListener listener;
    /**
     * True from the first network dispatch until enough ads arrive or every bundle has been tried;
     * loadAds uses it to reject overlapping calls.
     */
    private boolean loading;
    /**
     * Once set, network callbacks stop advancing the chain and park their ads in the cache instead
     * of notifying.
     */
    private boolean cancelled;
    private ArrayList<NativeAd> loadedAds = new ArrayList<>();
    private Context context;
    private AdLoaderParameters parameters;
    private int categoryId;
    private boolean forceMatchCategory;

    public BatchNativeAdsLoader(Context context, AdLoaderParameters parameters) {
        this.context = context;
        this.parameters = parameters;
        networks = parameters.getNativeNetworks();
        unitId = parameters.getUnitId();
        categoryId = parameters.getNativeAdOptions().getCategoryId();
        forceMatchCategory = parameters.getNativeAdOptions().isForceMatchCategory();
        // Writes a fresh session id into the parameters object itself, and every request built in
        // loadFromNetwork copies it; a manager passing the same parameters to a new loader
        // overwrites the id seen by earlier loaders.
        this.parameters.setSessionId(UUID.randomUUID().toString());
    }

    public void setListener(NativeAdsListener listener) {
        this.listener = listener;
    }

    /**
     * Connectivity and network-list failures are checked before the loading guard, so even an
     * overlapping call can notify failure and clear the listener.
     */
    public void loadAds(int adCount) {
        Log.d("Stark.BatchNativeAdsLoader", "start loadAds");
        this.adCount = adCount;
        if (context != null) {
            EventLogger.reportLoaderParams(context, parameters);
        }
        if (Utils.shouldCheckNetworkBeforeRequestAd() && !Utils.isNetworkConnected(context)) {
            notifyFailure(NativeErrorCode.CONNECTION_ERROR);
            return;
        }
        if (networks == null || networks.isEmpty()) {
            notifyFailure(NativeErrorCode.NETWORK_INVALID_PARAMETER);
            return;
        }
        // An overlapping call is dropped without any listener callback or report.
        if (isLoading()) {
            Log.d("Stark.BatchNativeAdsLoader", "NativeAd Loader is loading");
            return;
        }
        loadFromCache();
    }

    private void loadFromCache() {
        if (NativeAdCache.getInstance().hasAds(unitId)) {
            fillFromCache();
        } else {
            loadNetwork(adCount);
        }
    }

    private void fillFromCache() {
        // Example: adCount 5 and the cache yields 3, so networks are asked for the remaining 2; an
        // empty poll falls back to a full network request.
        ArrayList<NativeAd> ads = NativeAdCache.getInstance().pollAds(unitId, adCount);
        if (ads != null && ads.size() > 0) {
            loadedAds.addAll(ads);
            if (hasEnoughAds()) {
                notifySuccess();
            } else {
                loadNetwork(adCount - loadedAds.size());
            }
        } else {
            loadNetwork(adCount);
        }
    }

    /**
     * A cancel is reported only while a network request is pending; clearing the listener stops
     * pending callbacks from notifying, and collected ads go back to the cache rather than being
     * lost.
     */
    public void cancel() {
        if (loading && adCount > 0) {
            reportLoadResult(0, NativeErrorCode.LOADER_CANCEL);
        }
        cancelled = true;
        listener = null;
        if (loadedAds != null && !loadedAds.isEmpty()) {
            NativeAdCache.getInstance().addAds(unitId, loadedAds);
            loadedAds.clear();
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Null entries are skipped by recursion until a real bundle is found; only the first dispatch
     * goes through here, and tryNextNetwork handles later bundles.
     */
    private void loadNetwork(int adCount) {
        Log.d("Stark.BatchNativeAdsLoader", "startLoad = " + adCount);
        NativeBundle network = networks.get(networkIndex);
        if (network != null) {
            loading = true;
            loadFromNetwork(network, adCount);
        } else {
            // try next
            if (networkIndex < networks.size() - 1) {
                networkIndex++;
                loadNetwork(adCount);
            } else {
                notifyFailure(NativeErrorCode.UNSPECIFIED);
            }
        }
    }

    private boolean hasEnoughAds() {
        return loadedAds.size() >= adCount;
    }

    /**
     * Example: 5 requested and the first bundle supplied 2, so the next bundle is asked for 3;
     * when the list is exhausted, any partial fill still counts as success.
     */
    private void tryNextNetwork() {
        if (networkIndex < networks.size() - 1) {
            // try next network
            networkIndex++;
            loadFromNetwork(networks.get(networkIndex), adCount - loadedAds.size());
        } else { // no network, loading = false
            loading = false;
            if (loadedAds.size() > 0) {
                notifySuccess();
            } else {
                notifyFailure(NativeErrorCode.UNSPECIFIED);
            }
        }
    }

    private void notifySuccess() {
        Log.d("Stark.BatchNativeAdsLoader", "loadAdsSuccess");
        // The copy is handed out before loadedAds is cleared, so the listener's list is
        // independent of the loader's; without a listener the ads stay in loadedAds for a later
        // cancel to cache.
        ArrayList<NativeAd> copyAds = copyAds(loadedAds);
        if (listener != null) {
            loadedAds.clear();
            listener.onNativeLoad(copyAds);
            listener = null;
        }
        // Reported whether or not a listener received the ads.
        reportLoadResult(copyAds.size(), NativeErrorCode.RESULT_0K);
    }

    private void notifyFailure(NativeErrorCode errorCode) {
        Log.d("Stark.BatchNativeAdsLoader", "loadAdsFailed");
        if (listener != null) {
            listener.onNativeFail(errorCode);
            listener = null;
        }
        reportLoadResult(0, errorCode);
    }

    /**
     * The request object and category settings are written into the bundle's own extras map, which
     * NativeDispatcher passes to the custom event. Here adCount is the number still needed, not
     * the loader's total.
     */
    private void loadFromNetwork(NativeBundle bundle, int adCount) {
        Map<String, Object> extras = bundle.getExtras();
        AdRequestParameters request = new AdRequestParameters();
        if (extras.containsKey("placement_id")) {
            request.placementId = (String) extras.get("placement_id");
        }
        request.gender = parameters.getNativeAdOptions().getGender();
        request.containerType = parameters.getNativeAdOptions().getNativeAdContainerType();
        request.bestWaitingTime = parameters.getNativeAdOptions().getBestWaitingTime();
        request.clickDelayTimeMap = parameters.getNativeAdOptions().getAdClickDelayTimeMap();
        request.prepareBanner = false;
        request.prepareIcon = false;
        request.unitId = parameters.getUnitId();
        request.adCount = adCount;
        request.timeout = bundle.getTimeout();
        request.adType = this.adCount;
        if (!TextUtils.isEmpty(parameters.getSessionId())) {
            request.sessionId = parameters.getSessionId();
        }
        request.requestType = 0;
        extras.put("request_paramters", request);
        extras.put("union_recommend_category_id", categoryId);
        extras.put("union_recommend_force_match_category", forceMatchCategory);
        NativeDispatcher.loadNativeAd(context, bundle, new CustomEventNative.CustomEventNativeListener() {
            @Override
            public void onNativeAdLoaded(List<? extends BaseNativeAd> nativeAd) {
                Log.d("Stark.BatchNativeAdsLoader", "onNativeAdLoaded");
                // An empty result goes through the failure path, so it moves on to the next bundle
                // like a no-fill.
                if (nativeAd == null || nativeAd.isEmpty()) {
                    onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                } else {
                    List<NativeAd> nativeAds = new ArrayList<>();
                    int nativeCount = nativeAd.size();
                    for (int i = 0; i < nativeCount; i++) {
                        BaseNativeAd baseNativeAd = nativeAd.get(i);
                        if (baseNativeAd != null) {
                            NativeAd ad = new NativeAd(context, unitId, baseNativeAd);
                            // Ads the DuplicateAdFilter rejects (null result) are dropped, so a
                            // network may contribute fewer ads than it returned.
                            if (DuplicateAdFilter.getInstance().checkReturnAdForNetwork(ad, bundle) != null) {
                                nativeAds.add(ad);
                            }
                        }
                    }
                    loadedAds.addAll(nativeAds);
                    if (!cancelled) {
                        if (!hasEnoughAds()) {
                            // load next
                            tryNextNetwork();
                        } else {
                            loading = false;
                            notifySuccess();
                        }
                    } else {
                        // After cancel the fill is not delivered; it is stored in the cache under
                        // the unit for later loads.
                        NativeAdCache.getInstance().addAds(unitId, loadedAds);
                    }
                }
            }

            @Override
            public void onNativeAdFailed(NativeErrorCode errorCode) {
                Log.d("Stark.BatchNativeAdsLoader", "onNativeAdFailed = " + errorCode);
                // After cancel a failure ends the chain without a report.
                if (!cancelled) {
                    tryNextNetwork();
                }
            }
        });
    }

    /**
     * Shallow copy in the same order; the NativeAd instances are shared with the source list.
     */
    private ArrayList<NativeAd> copyAds(ArrayList<NativeAd> ads) {
        HashSet<String> ids = new HashSet<>();
        ArrayList<NativeAd> copyAds = new ArrayList<>();
        int count = ads.size();
        for (int i = 0; i < count; i++) {
            NativeAd nativeAd = ads.get(i);
            copyAds.add(nativeAd);
        }
        ids.clear();
        return copyAds;
    }

    /**
     * The request number is always the loader's total adCount, while fillCount is what the caller
     * passes.
     */
    private void reportLoadResult(int fillCount, NativeErrorCode errorCode) {
        ReportQueue.add(context, new AdLoaderEvent().withParams(parameters)
                .withRequestNum(adCount).withFillCount(fillCount).withResultCode(errorCode));
    }
}
