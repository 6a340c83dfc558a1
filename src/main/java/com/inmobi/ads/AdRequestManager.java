/*
 * Serves ads for one placement, preferring a cached ad and otherwise fetching from the server, and
 * reports each outcome to an AdLoadCallback. getAdMarkup is the entry point: it tries
 * fetchCachedAd, which may top up the cache in the background, and falls back to sendAdRequest,
 * which starts an AdRequestTask whose result comes back through onAdResponse or onAdFailure. The
 * adServed flag is shared state: once an ad has been handed to the listener, later network results
 * only refill the cache and no longer fire load or failure callbacks. config must be set before
 * getAdMarkup and the response handlers run, since they read it without a null check.
 */
package com.inmobi.ads;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.inmobi.ads.InMobiAdRequestStatus.StatusCode;
import com.inmobi.ads.cache.AssetBundle;
import com.inmobi.ads.cache.AssetCacheListener;
import com.inmobi.ads.cache.AssetStore;
import com.inmobi.ads.cache.CacheInfo;
import com.inmobi.commons.sdk.SdkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdRequestManager implements AdRequestTask.NetworkResponseListener {

    /**
     * Shared cache from AdCache.getInstance(); ads are counted and fetched by placement id,
     * context id, monetization context and ad unit id.
     */
    @NonNull
    final AdCache adCache;

    @NonNull
    final AdLoadCallback listener;

    static final String TAG = "h";

    @Nullable
    AdRequestConfig config;

    /**
     * Set once an ad has reached the listener from the cache, or when an interstitial refill is
     * fired; while true, network results are cached without load or failure callbacks.
     */
    boolean adServed = false;
    /**
     * Elapsed-realtime time of the last request sent; ServerFill, ServerNoFill and ServerError
     * events report latency against it.
     */
    long requestStartTime = 0;

    public AdRequestManager(AdLoadCallback listener) {
        this.listener = listener;
        this.adCache = AdCache.getInstance();
    }

    //region Requests
    final String getAdMarkup() {
        CachedAd adToServe;
        int cacheThreshold;
        String adMarkup;

        // The ad unit id is resolved from extras so the lookup uses the same key as the cacheAds
        // calls in onAdResponse.
        cacheThreshold = this.config.cacheSettings.minThreshold;
        String adUnitId = AdRequestDispatcher.resolveKey(this.config.extras);
        adToServe = fetchCachedAd(this.config.placementId, this.config.contextId, cacheThreshold,
                this.config.monetizationContext, adUnitId);


        // On a cache miss the returned value is the new request's client request id, and the
        // preload flag already stored in requestParams carries over to that request.
        if (adToServe == null) {
            adMarkup = this.config.isPreloadRequest().equals("1") ? sendAdRequest(this.config, true) :
                    sendAdRequest(this.config, false);
        } else {
            // On a hit the cached ad is delivered synchronously and its client request id
            // returned; INMOBIJSON ads also get their assets queued so onAssetsReady can follow.
            adMarkup = adToServe.clientRequestId;
            this.listener.onAdLoaded(this.config.placementId, adToServe);
            if ("INMOBIJSON".equalsIgnoreCase(adToServe.getAdType())) {
                cacheAdAssets(new ArrayList<>(Arrays.asList(adToServe)));
            }
        }
        return adMarkup;
    }

    @Nullable
    final CachedAd fetchCachedAd(long placementId, String format, int cacheThreshold,
                                 InMobiAdRequest.MonetizationContext monetizationContext,
                                 String adUnitId) {

        // Returns null when nothing is cached for the key and sends no request in that case; the
        // caller decides whether to fetch.
        CachedAd cachedAd = null;

        // Expired ads are counted and reported before the lookup.
        reportExpiredAds();

        int availableCount = AdCache.getCachedCount(placementId, format, monetizationContext,
                adUnitId);
        if (availableCount == 0) {
            return null;
        }

        cachedAd = this.adCache.getCachedAd(placementId, format, monetizationContext, adUnitId);
        if (cachedAd == null) {
            return null;
        }
        // Marking the ad as served before any refill request keeps that request's response from
        // firing a second onAdLoaded.
        this.adServed = true;

        // The count is read again after getCachedAd so the threshold check sees the stock left
        // behind; e.g. if taking one of 2 ads leaves 1 and the threshold is 2, a refill is fired.
        availableCount = AdCache.getCachedCount(placementId, format, monetizationContext,
                adUnitId);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("clientRequestId", cachedAd.clientRequestId);
        map.put("im-accid", SdkInfo.getAccountId());
        map.put("isPreloaded", this.config.isPreloadRequest());
        this.listener.recordEvent("ads", "AdCacheHit", map);

        if (availableCount < cacheThreshold && this.config != null) {
            new StringBuilder("Cached ad count below threshold, firing ad request for Placement : ").append(this.config.placementId);
            // Native placements refill through their format's dispatcher; every other type sends a
            // preload request directly from this manager.
            if ("native".equals(this.config.nativeType)) {
                dispatchCacheRequest();
            } else {
                sendAdRequest(this.config, true);
            }
        }

        return cachedAd;
    }


    /**
     * Asks AdCache how many ads of this native type have expired under the configured expiry time
     * and records an AdCacheAdExpired event when the count is above zero; without a config it does
     * nothing.
     */
    final void reportExpiredAds() {
        int expiredAd;

        if (this.config == null) {
            return;
        }

        expiredAd = AdCache.getExpiredCount(this.config.nativeType, this.config.cacheSettings.expiryTime);
        if (expiredAd > 0) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("count", expiredAd);
            map.put("im-accid", SdkInfo.getAccountId());
            this.listener.recordEvent("ads", "AdCacheAdExpired", map);
        }
    }

    /**
     * Runs after a network ad has been delivered, to top the cache back up to minThreshold.
     * Interstitial ("int") placements set adServed first so their own preload response is only
     * cached; every other type goes through dispatchCacheRequest.
     */
    private void refillCache() {

        if (this.config == null) {
            return;
        }

        reportExpiredAds();

        String adUnitId = AdRequestDispatcher.resolveKey(this.config.extras);
        int count = AdCache.getCachedCount(this.config.placementId, this.config.contextId,
                this.config.monetizationContext, adUnitId);

        if (count < this.config.cacheSettings.minThreshold) {
            new StringBuilder("Cached ad count below threshold, firing ad request for Placement : ").append(this.config.placementId);
            if ("int".equals(this.config.nativeType)) {
                this.adServed = true;
                this.sendAdRequest(this.config, true);
            } else {
                dispatchCacheRequest();
            }
        }
    }

    /**
     * Hands a cache-fill request carrying placement, extras, native type, format and monetization
     * context to the dispatcher for this native type; when there is no dispatcher for the type,
     * nothing is sent.
     */
    private void dispatchCacheRequest() {
        if (this.config == null) {
            return;
        }

        AdRequestDispatcher requestDispatcher = AdRequestDispatcher.forFormat(this.config.nativeType);
        if (requestDispatcher != null) {
            AdRequestMessage msg = AdRequestMessage.create(this.config.placementId,
                    this.config.extras,
                    this.config.nativeType,
                    this.config.format);

            msg.monetizationContext = this.config.monetizationContext;
            requestDispatcher.dispatch(msg);
        }
    }

    /**
     * Starts a CacheAdThread for the ad and returns at once, so the caching work runs off the
     * calling thread.
     */
    final void cacheAdAsync(CachedAd ad) {
        Thread thread = new CacheAdThread(this, ad);
        thread.start();
    }


    /**
     * Starts a PrefetchThread for the markup and returns at once.
     */
    final void prefetchAssets(@android.support.annotation.NonNull String adMarkup) {
        Thread thread = new PrefetchThread(this, adMarkup);
        thread.start();
    }

    // region Network communication

    @NonNull
    final String sendAdRequest(AdRequestConfig adConfig, boolean requestType) {
        // Builds an AdRequestData from the config, starts it asynchronously and returns its client
        // request id right away; the ad itself arrives later through onAdResponse or onAdFailure.
        AdRequestData requestData;

        if (adConfig != null) {
            Map<String, String> params;
            if (adConfig.requestParams != null) {
                params = adConfig.requestParams;
            } else {
                params = new HashMap<String, String>();
            }
            // The flag is written back into the config, so isPreloadRequest reports it for this
            // request and for later cache-hit events; true becomes "1", false "0".
            params.put("preload-request", String.valueOf(requestType ? 1 : 0));
            adConfig.requestParams = params;
        }

        CacheInfo.getInstance();
        requestData = new AdRequestData(adConfig.adSpaceId,
                adConfig.placementId,
                adConfig.idProvider,
                CacheInfo.getCacheState());

        requestData.format = adConfig.format;
        requestData.extras = adConfig.extras;
        requestData.nativeType = adConfig.nativeType;
        requestData.clientVersion = adConfig.clientVersion;
        requestData.fetchLimit = adConfig.cacheSettings.fetchLimit;
        requestData.requestParams = adConfig.requestParams;
        requestData.clientVersion = adConfig.clientVersion;
        requestData.contextId = adConfig.contextId;
        // Timeouts are configured in seconds and converted to milliseconds, e.g. 30 becomes 30000
        // for both connect and read.
        requestData.connectTimeout = adConfig.timeoutSeconds * 1000;
        requestData.readTimeout = adConfig.timeoutSeconds * 1000;
        requestData.monetizationContext = adConfig.monetizationContext;
        requestData.testMode = adConfig.testMode;

        // Taken just before the task starts, so reported latency covers the whole round trip.
        this.requestStartTime = SystemClock.elapsedRealtime();

        new AdRequestTask(requestData, this).execute();

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("isPreloaded", adConfig.isPreloadRequest());
        map.put("clientRequestId", requestData.clientRequestId);
        map.put("im-accid", SdkInfo.getAccountId());
        this.listener.recordEvent("ads", "ServerCallInitiated", map);

        return requestData.clientRequestId;
    }

    @Override
    public final void onAdResponse(AdFetchResult result) {
        // Index of the first ad to cache: it becomes 1 for HTML ads when nothing has been served,
        // because ad 0 goes to the listener instead of the cache.
        int min = 0;
        CachedAd firstAd;
        List<CachedAd> ads;
        Map<String, Object> map;

        // null means the body could not be parsed or every ad entry was rejected, reported as
        // INTERNAL_ERROR; an empty list means the server sent no ads, reported as NO_FILL.
        ads = parseAdResponse(result);

        if (ads == null) {
            new StringBuilder("Could not parse ad response:").append(result.networkResponse.getResponseBody());

            if (!this.adServed) {
                this.listener.onAdFailed(this.config.placementId, new InMobiAdRequestStatus(
                        StatusCode.INTERNAL_ERROR));
            }

            return;
        }

        if (ads.size() == 0) {
            new StringBuilder("Ad response received but no ad available:").append(result.networkResponse.getResponseBody());

            map = new HashMap<String, Object>();
            map.put("latency", SystemClock.elapsedRealtime() - this.requestStartTime);
            map.put("isPreloaded", this.config.isPreloadRequest());
            map.put("im-accid", SdkInfo.getAccountId());
            this.listener.recordEvent("ads", "ServerNoFill", map);

            if (!this.adServed) {
                this.listener.onAdFailed(this.config.placementId, new InMobiAdRequestStatus(StatusCode.NO_FILL));
            }

            return;
        }

        map = new HashMap<String, Object>();
        map.put("numberOfAdsReturned", ads.size());
        map.put("latency", SystemClock.elapsedRealtime() - this.requestStartTime);
        map.put("isPreloaded", this.config.isPreloadRequest());
        map.put("im-accid", SdkInfo.getAccountId());
        this.listener.recordEvent("ads", "ServerFill", map);


        // The first ad's type decides how the whole batch is handled; the match ignores case, and
        // an ad with no type falls to the no-op default.
        String adType = ads.get(0).getAdType();
        String adUnitId = AdRequestDispatcher.resolveKey(this.config.extras);
        firstAd = ads.get(0);
        switch (adType != null ? adType.toUpperCase(Locale.ENGLISH) : "") {

            case "HTML":
                // HTML ads are not accepted for native placements; they are neither cached nor
                // delivered.
                if ("native".equals(this.config.nativeType)) {
                    if (!this.adServed) {
                        this.listener.onAdFailed(this.config.placementId, new InMobiAdRequestStatus(StatusCode.INTERNAL_ERROR));
                    }
                } else {
                    // E.g. with 3 HTML ads and nothing served, ads 1 and 2 are cached and ad 0 is
                    // delivered; if an ad was already served, all 3 are cached.
                    if (!this.adServed) {
                        min = 1;
                    }
                    List<CachedAd> adsToCache = ads.subList(min, ads.size());
                    this.adCache.cacheAds(adsToCache, this.config.placementId, this.config.cacheSettings.timeToLive,
                            this.config.nativeType, this.config.monetizationContext, adUnitId);

                    if (!this.adServed) {
                        this.listener.onAdLoaded(this.config.placementId, firstAd);
                        refillCache();
                    }
                }
                break;

            case "INMOBIJSON":
                // Interstitials cache the whole batch, first ad included, and signal onAdReady
                // instead of onAdLoaded.
                if ("int".equals(this.config.nativeType)) {
                    this.adCache.cacheAds(ads.subList(0, ads.size()), this.config.placementId,
                            this.config.cacheSettings.timeToLive, this.config.nativeType,
                            this.config.monetizationContext, adUnitId);

                    if (!this.adServed) {
                        this.listener.onAdReady(this.config.placementId, firstAd);
                    }
                } else if ("native".equals(this.config.nativeType)) {

                    this.adCache.cacheAds(ads, this.config.placementId, this.config.cacheSettings.timeToLive,
                            this.config.nativeType, this.config.monetizationContext, adUnitId);

                    if (!this.adServed) {
                        // The delivered native ad is read back from the cache after caching, so it
                        // may not be this response's first ad; when its asset set differs it goes
                        // to the front of the list so cacheAdAssets fetches its assets with
                        // callbacks.
                        CachedAd cachedAd = this.adCache.getCachedAd(this.config.placementId, this.config.contextId,
                                this.config.monetizationContext, adUnitId);

                        if (cachedAd != null) {
                            if (!firstAd.getAssetUrls().equals(cachedAd.getAssetUrls())) {
                                ads.add(0, cachedAd);
                            }
                            firstAd = cachedAd;
                        }

                        this.listener.onAdLoaded(this.config.placementId, firstAd);
                        refillCache();
                    }
                }

                // Runs for every INMOBIJSON response, whether or not an ad was delivered.
                cacheAdAssets(ads);
                break;

            default:
                // noop
                break;
        }
    }

    /**
     * Queues asset downloads in the shared AssetStore. Only the first ad's bundle carries
     * cacheListener, so onAssetsReady fires for that ad alone; an INMOBIJSON first ad with no
     * asset URLs reports ready at once and returns before the other ads are queued.
     */
    final void cacheAdAssets(List<CachedAd> ads) {
        if (ads == null || ads.size() <= 0) {
            return;
        }

        // First ad: one asset bundle with callbacks
        if (ads.get(0) != null && ads.get(0).getAdType().equalsIgnoreCase("inmobiJson")) {
            Set<String> assetUrls = ads.get(0).getAssetUrls();
            if (assetUrls.size() == 0) {
                this.listener.onAssetsReady(this.config.placementId, true);
                return;
            } else {
                AssetBundle ads0 = new AssetBundle(
                        UUID.randomUUID().toString(),
                        ads.get(0).clientRequestId,
                        assetUrls,
                        this.cacheListener);

                AssetStore.getInstance().addAssetBundle(ads0);
            }
        }

        // Remaining ads: asset bundles without callbacks
        for (CachedAd ad : ads.subList(1, ads.size())) {
            // Later ads are prefetched without callbacks, and those with no asset URLs are
            // skipped.
            if (ad != null && ad.getAdType().equalsIgnoreCase("inmobiJson")) {
                Set<String> assetUrls = ad.getAssetUrls();
                if (assetUrls.size() != 0) {
                    AssetBundle assetBundle = new AssetBundle(
                            UUID.randomUUID().toString(),
                            ad.clientRequestId,
                            assetUrls,
                            null);

                    AssetStore.getInstance().addAssetBundle(assetBundle);
                }
            }
        }
    }

    /**
     * Turns the JSON body into CachedAd objects; each ad's id is the trimmed requestId, an
     * underscore and its index, e.g. "abc_0", "abc_1".
     */
    private List<CachedAd> parseAdResponse(AdFetchResult result) {
        int adCount;
        CachedAd ad;

        List<CachedAd> ads = new ArrayList<CachedAd>();

        try {
            JSONObject json = new JSONObject(result.networkResponse.getResponseBody());
            String string = json.getString("requestId").trim();
            JSONArray jsonArray = json.getJSONArray("ads");

            if (jsonArray != null) {
                // At most fetchLimit entries are read, e.g. a limit of 2 with 5 ads returned
                // parses only the first two.
                adCount = Math.min(result.request.fetchLimit, jsonArray.length());
                for (int i = 0; i < adCount; i++) {
                    ad = CachedAd.AdParser.parse(jsonArray.getJSONObject(i), result.request.adSpaceId,
                            result.request.nativeType, result.request.contextId, string + "_" + i,
                            result.request.clientRequestId, this.config.monetizationContext);

                    if (ad != null) {
                        ads.add(ad);
                    }
                }

                // When entries were read but the parser rejected all of them, null reports a
                // failure instead of an empty no-fill list.
                if (adCount > 0 && ads.isEmpty()) {
                    return null;
                }
            }

        } catch (JSONException jsonException) {
            ads = null;

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("errorCode", "ParsingError");
            map.put("reason", jsonException.getLocalizedMessage());
            map.put("latency", SystemClock.elapsedRealtime() - this.requestStartTime);
            map.put("im-accid", SdkInfo.getAccountId());
            this.listener.recordEvent("ads", "ServerError", map);
        }

        return ads;
    }

    @Override
    public final void onAdFailure(AdFetchResult result) {
        // Network failures reach the listener only when no ad has been served; the status passed
        // on is the one AdFetchResult derived from the error code, which must be present here.
        if (!this.adServed) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("errorCode", String.valueOf(result.networkResponse.error.code.getValue()));
            map.put("reason", result.networkResponse.error.message);
            map.put("latency", SystemClock.elapsedRealtime() - this.requestStartTime);
            map.put("im-accid", SdkInfo.getAccountId());
            this.listener.recordEvent("ads", "ServerError", map);


            this.listener.onAdFailed(this.config.placementId, result.status);
        }
    }

    /**
     * Forwards bundle readiness to the callback for the current placement; cacheAdAssets attaches
     * it only to the first ad's bundle.
     */
    private final AssetCacheListener cacheListener = new AssetCacheListener() {
        @Override
        public final void onAssetsReady(@NonNull String assetBundleId, boolean allSuccessful) {
            listener.onAssetsReady(config.placementId, allSuccessful);
        }

        @Override
        public final void onAssetFetchFailed(@NonNull String assetBundleId,
                                             @NonNull Set<String> urls,
                                             @NonNull StatusCode status) {
        }
    };
}
