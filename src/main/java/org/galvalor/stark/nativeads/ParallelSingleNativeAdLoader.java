/*
 * Loads one native ad by asking every configured network in parallel and choosing among their
 * responses by weight. handleClick first tries the ad cache, then sends one request per network
 * that has no cached ad of its weight, and arms a best-waiting timer. Each response reaches the
 * callback built in loadFromNetwork, which delivers the ad, caches it, or records its weight as
 * failed. The flags adReturned, loading and bestWaitingElapsed, the outstanding-response counter
 * and the sorted failed-weight list steer every path. After trackImpression cancels, late network
 * results only go to the cache.
 */
package org.galvalor.stark.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.galvalor.stark.duplicate.DuplicateAdFilter;
import org.galvalor.stark.bodensee.report.AdFailEvent;
import org.galvalor.stark.bodensee.report.AdLoaderEvent;
import org.galvalor.stark.bodensee.EventLogger;
import org.galvalor.stark.bodensee.ReportQueue;
import org.galvalor.stark.common.util.Utils;
import org.galvalor.stark.nativeads.cache.NativeAdCache;
import org.galvalor.stark.track.NativeAdSourceEventForwarder;

class ParallelSingleNativeAdLoader extends NativeAdAdapter {

    private static final String TAG = "ParallelSingleNativeAdLoader";

    private Context context;
    private AdLoaderParameters parameters;
    private BestWaitingHandler handler;
    private String unitId;
    /**
     * Delay in milliseconds, as the Handler expects, after which the timer stops waiting for the
     * top weight and takes whatever ad the cache holds.
     */
    private long bestWaitingTime;

    /**
     * Set once an ad or a final failure has gone out, or the load was cancelled; after that,
     * network results are cached instead of delivered.
     */
    private boolean adReturned;
    /**
     * True from the start of a load until reportSuccess or reportFailure; a second handleClick
     * while it is true returns early.
     */
    private boolean loading;
    /**
     * Set by the best-waiting timer; from then on the next ad that passes the duplicate filter is
     * delivered whatever its weight.
     */
    private boolean bestWaitingElapsed;
    /**
     * Number of network responses still outstanding; both callbacks decrement it, and reaching
     * zero without a delivered ad leads to finishWithCachedOrFail.
     */
    private AtomicInteger nativeNetworkCounter;
    /**
     * Priority of the first configured network, reset at each load start; an ad of this weight is
     * delivered as soon as it arrives.
     */
    private float topWeight = 1.0f;
    /**
     * Priorities of networks that failed or whose ad was rejected, kept sorted highest first for
     * isAllHigherWeightFailed.
     */
    private List<Float> loadFailedList = new ArrayList<>();


    /**
     * Gives the shared parameters a fresh random session id, which loadFromNetwork copies into
     * every request of this loader.
     */
    public ParallelSingleNativeAdLoader(Context context, AdLoaderParameters parameters) {
        this.context = context;
        this.parameters = parameters;
        handler = new BestWaitingHandler();
        this.unitId = parameters.getUnitId();
        bestWaitingTime = parameters.getNativeAdOptions().getBestWaitingTime();

        this.parameters.setSessionId(UUID.randomUUID().toString());
    }

    /**
     * Starts a load; a missing connection (when that check is enabled) or an empty network list
     * fails at once and clears pending timer messages.
     */
    @Override
    public void handleClick() {
        Log.d(TAG, "load");
        Log.d(TAG, "mParameters = "+ parameters);


        EventLogger.reportLoaderParams(context, parameters);

        if(Utils.shouldCheckNetworkBeforeRequestAd() && !Utils.isNetworkConnected(context)) {
            Log.d(TAG, "Network Connection error");
            handler.removeCallbacksAndMessages(null);
            if (listener != null) {
                listener.onNativeFail(NativeErrorCode.CONNECTION_ERROR);
                listener = null;
            }
            reportFailure(NativeErrorCode.CONNECTION_ERROR);
            return;
        }


        if (parameters.getNativeNetworks().isEmpty()) {
            Log.d(TAG, "Invalid parameter");
            handler.removeCallbacksAndMessages(null);

            if (listener != null) {
                listener.onNativeFail(NativeErrorCode.NETWORK_INVALID_PARAMETER);
                listener = null;
            }
            reportFailure(NativeErrorCode.NETWORK_INVALID_PARAMETER);
            return;
        }


        if (loading) {
            Log.d(TAG, "is loading native");
            return;
        }

        List<NativeBundle> nativeNetworks = parameters.getNativeNetworks();

        // Only the first network's priority counts as the top weight; e.g. priorities [3, 2, 1]
        // give topWeight 3.
        topWeight = nativeNetworks.get(0).getPriority();
        Log.d(TAG, "mTopWeight = " + topWeight);

        loading = true;

        // If the first cached ad already has the top weight and loadFromCache hands it off, no
        // network is asked at all.
        ArrayList<NativeAd> cachedNativeAds = NativeAdCache.getInstance().pollAllAds(unitId);
        if (cachedNativeAds != null && !cachedNativeAds.isEmpty()) {
            Log.d(TAG, "cachedNativeAds size = "+ cachedNativeAds.size());
            final NativeAd nativeAd = cachedNativeAds.get(0);
            if (nativeAd != null && nativeAd.getStaticNativeAd().getWeight() == topWeight) {
                Log.d(TAG, "match top weight native from cache");
                if (loadFromCache(true)) {
                    Log.d(TAG, "match native ad, don't reload ads");
                    return;
                }
            } else {
                Log.d(TAG, "not match top weight native, reload");
            }
        }


        // Networks whose weight is already covered by a cached ad are skipped; e.g. with a cached
        // ad of weight 2, only the weight-3 and weight-1 networks of [3, 2, 1] are requested.
        List<NativeBundle> networksToLoad = getNetworksToLoad();

        int size = networksToLoad.size();
        if (size > 0) {

            // The counter is set before any request starts, so every callback decrements from the
            // full count.
            nativeNetworkCounter = new AtomicInteger(size);
            Log.d(TAG, "mNativeNetworkCounter = "+ nativeNetworkCounter);

            for (int i = 0; i < size; i++) {
                NativeBundle bundle = networksToLoad.get(i);

                if (bundle != null) {
                    loadFromNetwork(bundle);
                }
            }

            // Message 1 is the best-waiting timer; it is skipped only when the timer already fired
            // and an ad already went out.
            if (!bestWaitingElapsed || !adReturned) {
                handler.sendEmptyMessageDelayed(1, bestWaitingTime);
            }

        }
    }

    /**
     * Mirrors the loading flag, which handleClick sets and reportSuccess or reportFailure clear.
     */
    @Override
    public boolean isValid() {
        return loading;
    }

    /**
     * Returns the configured networks in order, minus null entries and those whose priority equals
     * the weight of some cached ad for this unit; a null or empty list gives an empty result.
     */
    private List<NativeBundle> getNetworksToLoad() {
        List<NativeBundle> networksToLoad = new ArrayList<NativeBundle>();

        List<NativeBundle> nativeNetworks = parameters.getNativeNetworks();
        if (nativeNetworks == null || nativeNetworks.isEmpty()) {
            return networksToLoad;
        }
        final int size = nativeNetworks.size();

        ArrayList<NativeAd> nativeAds = NativeAdCache.getInstance().pollAllAds(unitId);

        for (int i = 0; i < size; i++) {
            NativeBundle nativeBundle = parameters.getNativeNetworks().get(i);
            if (nativeBundle != null) {
                if (!hasCachedAdWithWeight(nativeAds, nativeBundle.getPriority())) {
                    networksToLoad.add(nativeBundle);
                }
            }
        }
        return networksToLoad;
    }

    /**
     * Uses exact float equality, so a cached ad matches only when its weight and the priority are
     * identical.
     */
    private boolean hasCachedAdWithWeight(ArrayList<NativeAd> nativeAdsList, float weight) {
        if (nativeAdsList == null || nativeAdsList.isEmpty()) {
            return false;
        }

        int size = nativeAdsList.size();
        for (int i = 0; i < size; i++) {
            NativeAd nativeAd = nativeAdsList.get(i);
            if (nativeAd != null && nativeAd.getStaticNativeAd().getWeight() == weight) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cancels the load: reports LOADER_CANCEL if nothing went out yet, then sets adReturned so
     * later network results are cached, drops the listener and removes pending timer messages.
     */
    @Override
    public void trackImpression() {
        Log.d(TAG, "destroy");
        if (!adReturned) {
            trackResult(1, 0, NativeErrorCode.LOADER_CANCEL);
        }
        adReturned = true;
        loading = false;
        listener = null;

        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Takes one ad from the unit's cache and passes it on, through image preparation or directly
     * with a success report; returns true when an ad was taken, false when a result already went
     * out or the cache is empty. The direct path always fires the cache-load event; image
     * preparation fires it only when isFromCache is true.
     */
    private boolean loadFromCache(boolean isFromCache) {
        if (adReturned) {
            return false;
        }
        final NativeAd nativeAd = NativeAdCache.getInstance().pollAd(unitId);

        if (nativeAd != null) {
            // Marked returned before images load, so network results arriving meanwhile are
            // cached.
            adReturned = true;
            handler.removeCallbacksAndMessages(null);
            if (shouldPrepareImages()) {
                prepareImages(nativeAd, isFromCache);
            } else {
                NativeAdSourceEventForwarder.getInstance().onLoadedFromCache(unitId,
                        nativeAd.getCustomEventType());
                reportSuccess();

                if (listener != null) {
                    listener.onNativeLoad(nativeAd);
                    listener = null;
                }
            }
            return true;
        }
        return false;
    }


    /**
     * Fallback once every network has answered: marks the load finished, then serves a cached ad
     * if one exists, otherwise reports NETWORK_TIMEOUT to the tracker and the listener.
     */
    private void finishWithCachedOrFail() {
        if (adReturned) {
            return;
        }

        final NativeAd nativeAd = NativeAdCache.getInstance().pollAd(unitId);

        adReturned = true;
        handler.removeCallbacksAndMessages(null);

        if (nativeAd != null) {
            if (shouldPrepareImages()) {
                prepareImages(nativeAd, false);
            } else {
                reportSuccess();

                if (listener != null) {
                    listener.onNativeLoad(nativeAd);
                    listener = null;
                }
            }
        } else {
            reportFailure(NativeErrorCode.NETWORK_TIMEOUT);
            if (listener != null) {
                listener.onNativeFail(NativeErrorCode.NETWORK_TIMEOUT);
                listener = null;
            }
        }
    }


    /**
     * Sends a single-ad request to one network; the request settings are copied from the loader's
     * options into an AdRequestParameters stored in the bundle's own extras map, which is changed
     * in place together with the category id and force-match flag.
     */
    public void loadFromNetwork(final NativeBundle nativeBundle) {

        Map<String, Object> localExtras = nativeBundle.getExtras();

        AdRequestParameters adParams = new AdRequestParameters();
        if (localExtras.containsKey("placement_id")) {
            adParams.placementId = (String) localExtras.get("placement_id");
        }
        adParams.gender = parameters.getNativeAdOptions().getGender();
        adParams.containerType = parameters.getNativeAdOptions().getNativeAdContainerType();
        adParams.bestWaitingTime = parameters.getNativeAdOptions().getBestWaitingTime();
        adParams.prepareBanner = parameters.getNativeAdOptions().shouldPrepareBanner();
        adParams.prepareIcon = parameters.getNativeAdOptions().shouldPrepareIcon();
        adParams.clickDelayTimeMap = parameters.getNativeAdOptions().getAdClickDelayTimeMap();
        adParams.unitId = parameters.getUnitId();
        // adCount 1 and requestType 1 make isSingleRequest true; the timeout comes from the
        // bundle, not from the options.
        adParams.adCount = 1;
        adParams.adType = 1;
        adParams.timeout = nativeBundle.getTimeout();
        adParams.supportMediaView = parameters.getNativeAdOptions().isSupMediaView();
        adParams.muted = parameters.getNativeAdOptions().isMuted();

        // sessionId stays null when the loader's session id is empty.
        if (!TextUtils.isEmpty(parameters.getSessionId())) {
            adParams.sessionId = parameters.getSessionId();
        }

        adParams.requestType = 1;
        localExtras.put("request_paramters", adParams);
        localExtras.put("union_recommend_category_id", parameters.getNativeAdOptions().getCategoryId());
        localExtras.put("union_recommend_force_match_category",
                parameters.getNativeAdOptions().isForceMatchCategory());

        NativeAdSourceEventForwarder.getInstance().onStartLoadNative(parameters.getUnitId(),
                nativeBundle.getType());

        NativeDispatcher.loadNativeAd(context, nativeBundle, new CustomEventNative.CustomEventNativeListener() {
            @Override
            public void onNativeAdLoaded(List<? extends BaseNativeAd> ads) {

                Log.d(TAG, "onNativeAdLoaded");
                int count;
                // Decremented before the empty check, so an empty response still counts as
                // answered.
                count = nativeNetworkCounter.decrementAndGet();
                Log.d(TAG, "onNativeLoad = "+ count);
                Log.d(TAG, "isReturnedNativeAd = "+ adReturned);

                if (ads == null || ads.isEmpty()) {
                    return;
                }

                // Only the first ad of the response is used.
                final NativeAd ad = new NativeAd(context, unitId, ads.get(0));

                NativeAdSourceEventForwarder.getInstance().onNativeLoaded(parameters.getUnitId(),
                        nativeBundle.getType());

                Log.d(TAG, "onNativeLoad CustomEventType= " + ad.getCustomEventType());
                Log.d(TAG, "onNativeLoad nativeAd weight= " + ad.getStaticNativeAd().getWeight());

                // Branch 1: a result already went out or the load was cancelled, so the ad is
                // stored for a later load.
                if (adReturned) {
                    Log.d(TAG, "add cache = " + ad.getCustomEventType());
                    NativeAdCache.getInstance().addAd(unitId, ad);
                } else if (bestWaitingElapsed) {
                    if (DuplicateAdFilter.getInstance().checkReturnAdForNetwork(ad, nativeBundle) != null) {
                        adReturned = true;
                        if (shouldPrepareImages()) {
                            // With image preparation, only the timer message is removed and
                            // prepareImages reports the result later.
                            handler.removeMessages(1);
                            prepareImages(ad, false);
                        } else {
                            handler.removeCallbacksAndMessages(null);

                            if (listener != null) {
                                listener.onNativeLoad(ad);
                                listener = null;
                            }
                            reportSuccess();
                        }
                    }
                    return;
                } else if (ad.getStaticNativeAd().getWeight() != topWeight && !isAllHigherWeightFailed(nativeBundle)) {
                    NativeAdCache.getInstance().addAd(unitId, ad);
                    Log.d(TAG, "add cache = " + ad.getCustomEventType());
                } else {
                    if (DuplicateAdFilter.getInstance().checkReturnAdForNetwork(ad, nativeBundle) != null) {
                        adReturned = true;
                        Log.d(TAG, "return the final native ad = " + ad.getCustomEventType());

                        if (shouldPrepareImages()) {
                            handler.removeMessages(1);
                            prepareImages(ad, false);
                        } else {
                            handler.removeCallbacksAndMessages(null);
                            if (listener != null) {
                                listener.onNativeLoad(ad);
                                listener = null;
                            }

                            reportSuccess();
                        }
                        return;
                    } else {
                        // A rejected ad counts as a failure of its weight while other responses
                        // are pending; as the last response it falls back to the cache or a
                        // timeout.
                        if (count > 0) {
                            recordLoadFailedWeight(nativeBundle.getPriority());
                        } else {
                            finishWithCachedOrFail();
                        }
                    }
                }

            }

            // Each failure decrements the counter; when none are left and nothing went out,
            // finishWithCachedOrFail runs, otherwise the failed priority is recorded so lower
            // weights can be released.
            @Override

            public void onNativeAdFailed(NativeErrorCode errorCode) {
                Log.d(TAG, "onNativeAdFailed = "+ errorCode + "___type = "+ nativeBundle.getType());
                int count;
                count = nativeNetworkCounter.decrementAndGet();

                Log.d(TAG, "onNativeFail = " + count);

                if(nativeBundle != null && parameters != null) {
                    NativeAdSourceEventForwarder.getInstance().onNativeFail(parameters.getUnitId(),
                            nativeBundle.getType(), errorCode);
                }

                if (count <= 0 && !adReturned) {
                    finishWithCachedOrFail();
                }

                // Checked after the fallback, which sets adReturned, so a finished load records
                // nothing.
                if (!adReturned) {
                    recordLoadFailedWeight(nativeBundle.getPriority());
                }
            }
        });

    }

    /**
     * Appends the priority and re-sorts it highest first; e.g. [2.0, 1.0] plus 3.0 gives [3.0,
     * 2.0, 1.0], and a repeated weight is kept once per failure.
     */
    private void recordLoadFailedWeight(float priority) {
        loadFailedList.add(priority);
        Collections.sort(loadFailedList, Collections.<Float>reverseOrder());

        for (int i = 0; i < loadFailedList.size(); i++) {
            Log.i(TAG, "loadFailedList.get("+i+") = " + loadFailedList.get(i));
        }
    }

    /**
     * Compares counts: index becomes the number of failed entries strictly above this bundle's
     * priority (the list is sorted highest first), and topWeightIndex the position of the first
     * network with the same priority. E.g. networks [3, 2, 1] with failures [3.0, 2.0] give index
     * 2 and topWeightIndex 2 for the weight-1 bundle, so the result is true; with only [3.0],
     * index is 1 and the result is false.
     */
    private boolean isAllHigherWeightFailed(NativeBundle nativeBundle) {

        boolean isAllHigherWeightFailed = false;
        List<NativeBundle> nativeNetworks = parameters.getNativeNetworks();
        int networkIndex = nativeNetworks.indexOf(nativeBundle);
        Log.i(TAG, "networkIndex  = "+ networkIndex);
        Log.i(TAG, "[loadFailedList]  = "+ loadFailedList);
        int index = -1;
        for (int i = 0; i < loadFailedList.size(); i++) {
            //find the first failed weight that is not higher than this network's weight
            if (loadFailedList.get(i) <= nativeBundle.getPriority()) {
                index = i;
                break;
            }
        }

        if (index == -1 && loadFailedList.size() > 0) {
            index = loadFailedList.size();
        }
        if (nativeNetworks == null || nativeNetworks.size() <= 0) {
            return false;
        } else {
            int topWeightIndex = networkIndex;
            // step back to the first network sharing this weight
            while (nativeNetworks.get(topWeightIndex-1).getPriority() == nativeBundle.getPriority()) {
                topWeightIndex--;
            }
            Log.i(TAG, "[isAllHigherWightFailed]---networkIndex = "+ topWeightIndex + "---index = "+index);
            if (topWeightIndex == index) {
                isAllHigherWeightFailed = true;
            }
        }

        return isAllHigherWeightFailed;
    }


    /**
     * Clears loading and records one request with fill count 1.
     */
    private void reportSuccess() {
        loading = false;
        if (context != null) {
            trackResult(1, 1, NativeErrorCode.RESULT_0K);
        }
    }

    /**
     * Clears loading and records one request with fill count 0 and the given code.
     */
    private void reportFailure(NativeErrorCode code) {
        loading = false;
        if (context != null) {
            trackResult(1, 0, code);
        }
    }

    private boolean shouldPrepareImages() {
        final boolean shouldPrepareBanner = parameters.getNativeAdOptions().shouldPrepareBanner();
        final boolean shouldPrepareIcon = parameters.getNativeAdOptions().shouldPrepareIcon();
        return shouldPrepareBanner || shouldPrepareIcon;
    }

    /**
     * Delivers an ad only once the images the options ask for have drawables: images already
     * loaded go out at once; otherwise the needed URLs are pre-cached, and the ad is delivered
     * from the callback, or cached if the listener is gone by then.
     */
    private void prepareImages(final NativeAd staticNativeAd, final boolean isFromCache) {
        Log.d(TAG, "prepareImage isFromCache= " + isFromCache);
        final boolean shouldPrepareBanner = parameters.getNativeAdOptions().shouldPrepareBanner();
        final boolean shouldPrepareIcon = parameters.getNativeAdOptions().shouldPrepareIcon();
        final StaticNativeAd nativeAd = staticNativeAd.getStaticNativeAd();
        final NativeImage mainImage = nativeAd.getMainImage();
        final NativeImage icon = nativeAd.getIconImage();

        // An image counts as ready when it is not required or already has a drawable; e.g. with
        // the banner off, the icon on and an icon drawable present, the ad goes out at once.
        boolean hasCachedMainImage = !shouldPrepareBanner ||
                (shouldPrepareBanner && mainImage.getDrawable() != null);

        boolean hasCachedIconImage = !shouldPrepareIcon ||
                (shouldPrepareIcon && icon.getDrawable() != null);

        if (hasCachedMainImage && hasCachedIconImage) {

            if (listener != null) {
                listener.onNativeLoad(staticNativeAd);
                listener = null;
            }
            if (isFromCache) {
                NativeAdSourceEventForwarder.getInstance().onLoadedFromCache(unitId,
                        staticNativeAd.getCustomEventType());
            }
            reportSuccess();
            return;
        }

        final String mainImageUrl = mainImage.getUrl();
        final String iconUrl = icon.getUrl();
        final List<String> imageUrls = new ArrayList<String>();

        // Only required images with a non-empty URL are fetched; if none remain, the ad is
        // delivered without them.
        if (shouldPrepareBanner && !TextUtils.isEmpty(mainImageUrl)) {
            imageUrls.add(mainImageUrl);
        }

        if (shouldPrepareIcon && !TextUtils.isEmpty(iconUrl)) {
            imageUrls.add(iconUrl);
        }

        if (!imageUrls.isEmpty()) {

            Log.d(TAG, "prepareImage size = "+ imageUrls.size());

            NativeImageHelper.preCacheImages(context, imageUrls, new NativeImageBridge.ImageBridgeListener() {
                @Override
                public void onImagesCached(ArrayList<NativeImage> successList) {
                    Log.d(TAG, "prepareImage onImagesCached = "+ successList.size());

                    if (successList == null || successList.isEmpty()) {
                        onImagesFailedToCache(NativeErrorCode.IMAGE_DOWNLOAD_FAILURE);
                        return;
                    }

                    final int size = successList.size();
                    for (int i = 0; i < size; i++) {
                        final NativeImage nativeImage = successList.get(i);
                        if (nativeImage == null) {
                            continue;
                        }

                        // Downloaded images are matched to the main image or the icon by URL; the
                        // main image wins when both URLs are equal.
                        if (!TextUtils.isEmpty(mainImageUrl) && mainImageUrl.equals(nativeImage.getUrl())) {
                            nativeAd.setMainImage(nativeImage);
                        } else if (!TextUtils.isEmpty(iconUrl) && iconUrl.equals(nativeImage.getUrl())) {
                            nativeAd.setIconImage(nativeImage);
                        }

                    }

                    // A null listener means a result already went out or the load was cancelled,
                    // so the prepared ad is kept in the cache for a later load.
                    if (listener == null) {
                        Log.d(TAG, "add cache prepared image= " + staticNativeAd.getCustomEventType());
                        NativeAdCache.getInstance().addAd(unitId, staticNativeAd);
                    } else {
                        if (listener != null) {
                            listener.onNativeLoad(staticNativeAd);
                            listener = null;
                        }
                        if (isFromCache) {
                            NativeAdSourceEventForwarder.getInstance().onLoadedFromCache(unitId,
                                    staticNativeAd.getCustomEventType());
                        }
                        adReturned = true;
                        reportSuccess();
                    }

                    ReportQueue.add(context, new AdFailEvent(nativeAd.getTrackKey())
                            .withFailInfo(nativeAd.getRequestParameter(),
                                    nativeAd.getCustomEventType().mId,
                                    nativeAd.getAdId(),
                                    NativeErrorCode.RESULT_0K)
                            .withStyle("0"));

                }

                @Override
                public void onImagesFailedToCache(NativeErrorCode errorCode) {
                    Log.d(TAG, "prepareImage onImagesFailedToCache = " + errorCode);

                    NativeAdSourceEventForwarder.getInstance().onNativeFail(unitId,
                            nativeAd.getCustomEventType(), errorCode);
                    // Ends the load with IMAGE_DOWNLOAD_FAILURE whatever code the image helper
                    // reported; the ad is not cached.
                    adReturned = true;
                    if (listener != null) {
                        listener.onNativeFail(NativeErrorCode.IMAGE_DOWNLOAD_FAILURE);
                        listener = null;
                    }

                    ReportQueue.add(context, new AdFailEvent(nativeAd.getTrackKey())
                            .withFailInfo(nativeAd.getRequestParameter(),
                                    nativeAd.getCustomEventType().mId,
                                    nativeAd.getAdId(),
                                    NativeErrorCode.IMAGE_DOWNLOAD_FAILURE)
                            .withStyle("0"));
                }
            });
        } else {
            // Nothing to fetch: the ad goes out as is and a loaded event is forwarded.
            Log.d(TAG, "return native, but url empty");

            NativeAdSourceEventForwarder.getInstance().onNativeLoaded(parameters.getUnitId(), nativeAd.getCustomEventType());
            adReturned = true;
            if (listener != null) {
                listener.onNativeLoad(staticNativeAd);
                listener = null;
            }
            ReportQueue.add(context, new AdFailEvent(nativeAd.getTrackKey())
                    .withFailInfo(nativeAd.getRequestParameter(),
                            nativeAd.getCustomEventType().mId,
                            nativeAd.getAdId(),
                            NativeErrorCode.RESULT_0K)
                    .withStyle("0"));
        }
    }



    /**
     * Queues one AdLoaderEvent for the loader's parameters; every caller passes requestNum 1.
     */
    private void trackResult(int requestNum, int fillCount, NativeErrorCode errorCode) {
        if(context == null) { return; }
        ReportQueue.add(context,new AdLoaderEvent()
                .withParams(parameters)
                .withRequestNum(requestNum)
                .withFillCount(fillCount)
                .withResultCode(errorCode));
    }


    /**
     * Handles message 1, the best-waiting timer: marks the wait over and tries the cache, and if
     * the cache is empty the next accepted network ad is delivered whatever its weight. Built with
     * the no-argument constructor, it runs on the looper of the thread that created the loader.
     */
    class BestWaitingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Log.d(TAG, "onBestWaiting");
                bestWaitingElapsed = true;
                loadFromCache(false);
            }
        }
    }
}
