/*
 * Loads one native ad by walking tiers of ad networks in order. It requests every network of a
 * tier at once and moves to the next tier only when the current one reports failure, or times out
 * with nothing pooled. WaterfallNativeAdLoader keeps one WaterfallTask per running tier in a
 * SparseArray keyed by tier index, and receives each task's results through a single
 * NativeAdLoadListener built in the constructor. The first ad that comes back is reported, has its
 * cover and icon pre-cached as the options ask, and is handed to the inherited listener, which is
 * then cleared; later ads go into NativeAdPool under the unit id joined with the tier. Within a
 * task, a result is returned at once when it has the top weight or every heavier network has
 * failed; otherwise it waits in the pool until the best-waiting timer fires or all networks
 * finish.
 */
package org.galvalor.stark.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.galvalor.stark.bodensee.EventLogger;
import org.galvalor.stark.bodensee.ReportQueue;
import org.galvalor.stark.bodensee.report.AdFailEvent;
import org.galvalor.stark.bodensee.report.AdLoaderEvent;
import org.galvalor.stark.common.Preconditions;
import org.galvalor.stark.common.util.Utils;
import org.galvalor.stark.nativeads.cache.NativeAdPool;
import org.galvalor.stark.track.NativeAdSourceEventForwarder;

public class WaterfallNativeAdLoader extends NativeAdAdapter {

    private Context context;
    /**
     * Set by the first ad any task reports; from then on every further ad from any tier is pooled
     * instead of delivered.
     */
    private boolean hasCallbackFinalNativeAd = false;
    /**
     * Running tasks keyed by tier index; an entry is removed when its tier fails, and all are
     * cleared once an ad is delivered, so a non-empty map means a load is in progress.
     */
    private SparseArray<WaterfallTask> tasks;

    /**
     * Tiers in waterfall order; each inner list holds the networks requested together in that
     * tier, and its first entry's priority becomes the tier's top weight.
     */
    private ArrayList<ArrayList<NativeBundle>> waterflowList;
    private String unitId;
    /**
     * Milliseconds a task holds back lower-weight results before returning one; zero or less
     * starts no timer.
     */
    private long bestWaitingTime;
    private AdLoaderParameters adLoaderParameters;
    /**
     * Index of the tier currently loading; handleClick sets it to -1 so the first loadNextTier
     * call starts tier 0.
     */
    private int loopIndex;
    /**
     * Set once a final ad or failure has been delivered, or by trackImpression; it is never reset,
     * so isValid stays true and later handleClick calls return early.
     */
    private boolean loadFinished;
    private NativeAdLoadListener loaderListener;

    /**
     * Callbacks from a WaterfallTask to this loader, each carrying the task's tier so the loader
     * can find that task in tasks.
     */
    interface NativeAdLoadListener {
        void onNativeLoad(NativeAd ad, int tier);

        void onNativeFail2(NativeErrorCode errorCode, int tier);

        void onOverBestWaiting(NativeAd ad, int tier);
    }

    public WaterfallNativeAdLoader(Context context, AdLoaderParameters parameters) {
        Preconditions.checkNotNull(context, "Context may not be null.");
        this.context = context.getApplicationContext();
        this.adLoaderParameters = parameters;
        unitId = parameters.getUnitId();
        //为每次请求保存唯一标识符sessionId
        adLoaderParameters.setSessionId(UUID.randomUUID().toString());
        waterflowList = parameters.getWaterflowList();
        tasks = new SparseArray<>();
        bestWaitingTime = adLoaderParameters.getNativeAdOptions().getBestWaitingTime();
        Log.d(LOGTAG, "WaterflowList size = " + waterflowList.size());
        Log.d(LOGTAG, "WaterflowList mBstWaiting = " + bestWaitingTime);
        // Shared by every task; decides whether a tier's result becomes the delivered ad, goes to
        // the pool, or moves the waterfall on.
        loaderListener = new NativeAdLoadListener() {
            @Override
            public void onNativeLoad(NativeAd ad, int tier) {
                Log.d(LOGTAG, "onNativeLoad Tier = " + tier + "__"
                        + "hasCallbackFinalNativeAd =" + hasCallbackFinalNativeAd);
                // A null ad, such as one polled from an empty pool, is handled as a no-fill for
                // that tier.
                if (ad != null) {
                    if (hasCallbackFinalNativeAd) {
                        Log.d(LOGTAG, "onNativeLoad Tier = " + tier + "add to cache");
                        // The key is the unit id with the tier number appended, e.g. unit "u" and
                        // tier 2 give "u2", the same key WaterfallTask.cacheKey builds, so a later
                        // load of that tier can take this ad from the pool.
                        NativeAdPool.getInstance().addAd(unitId + tier, ad);
                    } else {
                        hasCallbackFinalNativeAd = true;
                        //DON'T put the ad to the cache
                        handleNativeAdLoaded(ad);
                    }
                    // Stops every running tier; their timers are cleared and their later results
                    // are pooled by the tasks themselves instead of reaching this listener.
                    destroyAllTasks();
                } else {
                    onNativeFail2(NativeErrorCode.NETWORK_NO_FILL, tier);
                }
            }

            @Override
            public void onNativeFail2(NativeErrorCode errorCode, int tier) {
                Log.d(LOGTAG, "onNativeFail Tier = " + tier + "__" + errorCode);
                // The failed task is dropped before the next tier starts, so isValid reflects only
                // live tasks.
                destroyTask(tier);
                loadNextTier();
            }


            @Override
            public void onOverBestWaiting(NativeAd ad, int tier) {
                Log.d(LOGTAG, "onOverBestWaiting Tier = " + tier);
                if (ad != null) {
                    if (hasCallbackFinalNativeAd) {
                        NativeAdPool.getInstance().addAd(unitId + tier, ad);
                    } else {
                        hasCallbackFinalNativeAd = true; //return the best
                        //prepare image & callback
                        handleNativeAdLoaded(ad);
                    }
                    destroyAllTasks();
                } else {
                    // No pooled ad was ready when the timer fired, so the next tier starts; this
                    // task is not removed from tasks here and keeps loading.
                    loadNextTier();
                }
            }
        };
    }

    /**
     * Destroys and unregisters one tier's task; a tier with no task is skipped for destroy, but
     * remove still runs.
     */
    private void destroyTask(int tier) {
        Log.d(LOGTAG, "removeAndDestroySelf tierValue = " + tier);
        WaterfallTask task = tasks.get(tier);
        if (task != null) {
            task.destroy();
        }
        tasks.remove(tier);
    }

    /**
     * Keys are read by position and every task is destroyed before the map is cleared, so no entry
     * is skipped while iterating.
     */
    private void destroyAllTasks() {
        Log.d(LOGTAG, "removeAndDestroyAllTask");
        WaterfallTask task;
        int len = tasks.size();
        if (tasks.size() > 0) {
            int key;
            for (int i = 0; i < len; i++) {
                key = tasks.keyAt(i);
                task = tasks.get(key);
                if (task != null) {
                    task.destroy();
                }
            }
        }
        tasks.clear();
    }

    /**
     * The fill is reported before images are prepared, so it is counted even if the image download
     * later fails.
     */
    private void handleNativeAdLoaded(NativeAd ad) {
        Log.d(LOGTAG, "handleNativeAdLoaded");
        reportLoadedResult();
        prepareImages(ad, false);
    }

    /**
     * Starts the waterfall from tier 0. It first checks that tiers exist and, when Utils asks for
     * it, that the network is connected; each early failure goes straight to the listener. A load
     * that is running or finished is left alone.
     */
    @Override
    public void handleClick() {
        EventLogger.reportLoaderParams(context, adLoaderParameters);
        if (waterflowList == null || waterflowList.isEmpty()) {
            if (listener != null) {
                listener.onNativeFail(NativeErrorCode.NETWORK_INVALID_PARAMETER);
            }
            return;
        }

        if (Utils.shouldCheckNetworkBeforeRequestAd() && !Utils.isNetworkConnected(context)) {
            if (listener != null) {
                listener.onNativeFail(NativeErrorCode.CONNECTION_ERROR);
            }
            return;
        }
        if (isValid()) {
            Log.d(LOGTAG, "isLoading");
            return;
        }
        loopIndex = -1;
        loadNextTier();
    }

    /**
     * The task is registered before load runs, because load can call back synchronously (empty
     * tier or pooled top ad) and those callbacks look the task up by tier.
     */
    private void startTask(ArrayList<NativeBundle> networks, int tierValue) {
        WaterfallTask task = new WaterfallTask(context, adLoaderParameters,
                networks, tierValue, bestWaitingTime);
        tasks.put(tierValue, task);
        task.setListener(loaderListener);
        task.load();
    }

    /**
     * Advances to the next tier; past the last one the whole load ends with NETWORK_NO_FILL, e.g.
     * with three tiers the fourth call reaches index 3 and fails.
     */
    private void loadNextTier() {
        loopIndex++;
        Log.d(LOGTAG, "checkNextTier mLoopIndex = " + loopIndex);
        if (loopIndex < waterflowList.size()) {
            ArrayList<NativeBundle> networks = waterflowList.get(loopIndex);
            startTask(networks, loopIndex);
        } else {
            loadFinished = true;
            if (listener != null) {
                listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
            }
            reportFailedResult(NativeErrorCode.NETWORK_NO_FILL);
        }
    }

    /**
     * True while any tier task is registered or after the load has ended; handleClick uses it to
     * refuse a second start.
     */
    @Override
    public boolean isValid() {
        return tasks.size() != 0 || loadFinished;
    }

    /**
     * Delivers the chosen ad, first downloading its cover and icon when the options ask for them
     * and they have no drawable yet. Every branch sets loadFinished and clears the listener after
     * calling it.
     */
    private void prepareImages(final NativeAd nativeAd, boolean isFromCache) {
        Log.d(LOGTAG, "prepareImage isFromCache= " + isFromCache);
        boolean prepareBanner = adLoaderParameters.getNativeAdOptions().shouldPrepareBanner();
        boolean prepareIcon = adLoaderParameters.getNativeAdOptions().shouldPrepareIcon();
        final StaticNativeAd staticNativeAd = nativeAd.getStaticNativeAd();
        NativeImage cover = staticNativeAd.getMainImage();
        NativeImage icon = staticNativeAd.getIconImage();
        // An image counts as ready when it is not requested or already has a drawable; e.g. with
        // prepareBanner false, isCoverLoaded is true whatever the cover holds.
        boolean isCoverLoaded = !prepareBanner || (prepareBanner && cover.getDrawable() != null);
        boolean isIconLoaded = !prepareIcon || (prepareIcon && icon.getDrawable() != null);
        if (!isCoverLoaded || !isIconLoaded) {
            final String coverUrl = cover.getUrl();
            final String iconUrl = icon.getUrl();
            // Both requested URLs are collected even if one of the images is already loaded; empty
            // URLs are skipped.
            List<String> urls = new ArrayList<>();
            if (prepareBanner && !TextUtils.isEmpty(coverUrl)) {
                urls.add(coverUrl);
            }
            if (prepareIcon && !TextUtils.isEmpty(iconUrl)) {
                urls.add(iconUrl);
            }
            if (!urls.isEmpty()) {
                Log.d(LOGTAG, "prepareImage size = " + urls.size());
                NativeImageHelper.preCacheImages(context, urls, new NativeImageBridge.ImageBridgeListener() {
                    @Override
                    public void onImagesCached(ArrayList<NativeImage> images) {
                        Log.d(LOGTAG, "prepareImage onImagesCached = " + images.size());
                        // Only a non-empty list counts as success; an empty one is routed to
                        // onImagesFailedToCache below.
                        if (images != null && !images.isEmpty()) {
                            int len = images.size();
                            for (int i = 0; i < len; i++) {
                                NativeImage image = images.get(i);
                                if (image != null) {
                                    // Downloaded images are matched back by URL; the cover is
                                    // checked first, so when cover and icon share a URL only the
                                    // main image is replaced.
                                    if (!TextUtils.isEmpty(coverUrl) && coverUrl.equals(image.getUrl())) {
                                        staticNativeAd.setMainImage(image);
                                    } else if (!TextUtils.isEmpty(iconUrl) && iconUrl.equals(image.getUrl())) {
                                        staticNativeAd.setIconImage(image);
                                    }
                                }
                            }
                            loadFinished = true;
                            if (listener != null) {
                                listener.onNativeLoad(nativeAd);
                                // Clearing the listener keeps a later image or load callback from
                                // reaching it a second time.
                                listener = null;
                            }
                            trackLoadedAd(staticNativeAd);
                        } else {
                            onImagesFailedToCache(NativeErrorCode.IMAGE_DOWNLOAD_FAILURE);
                        }
                    }

                    @Override
                    public void onImagesFailedToCache(NativeErrorCode errorCode) {
                        Log.d(LOGTAG, "prepareImage onImagesFailedToCache = " + errorCode);
                        // Failure is told to the event forwarder with the ad's event type before
                        // the listener hears IMAGE_DOWNLOAD_FAILURE.
                        NativeAdSourceEventForwarder.getInstance().onNativeFail(unitId,
                                staticNativeAd.getCustomEventType(), errorCode);
                        loadFinished = true;
                        if (listener != null) {
                            listener.onNativeFail(NativeErrorCode.IMAGE_DOWNLOAD_FAILURE);
                            listener = null;
                        }
                        // Uses the same event type as trackLoadedAd, but with
                        // IMAGE_DOWNLOAD_FAILURE as the result.
                        ReportQueue.add(context, new AdFailEvent(staticNativeAd.getTrackKey())
                                .withFailInfo(staticNativeAd.getRequestParameter(), staticNativeAd.getCustomEventType().mId,
                                        staticNativeAd.getAdId(), NativeErrorCode.IMAGE_DOWNLOAD_FAILURE).withStyle("0"));
                    }
                });
            } else {
                // Nothing can be downloaded, so the ad is delivered with its images as they are;
                // unlike the other success paths, trackLoadedAd is not called here.
                Log.d(LOGTAG, "return native, but url empty");
                NativeAdSourceEventForwarder.getInstance().onNativeLoaded(adLoaderParameters.getUnitId(),
                        staticNativeAd.getCustomEventType());
                loadFinished = true;
                if (listener != null) {
                    listener.onNativeLoad(nativeAd);
                    listener = null;
                }
            }
        } else {
            // Every requested image already has a drawable, so the ad is delivered without
            // downloading.
            loadFinished = true;
            if (listener != null) {
                listener.onNativeLoad(nativeAd);
                listener = null;
            }
            trackLoadedAd(staticNativeAd);
        }
    }

    /**
     * If nothing was delivered yet, reports the load as one request, no fill and LOADER_CANCEL; in
     * every case it ends the load and drops the listener so no later result reaches it.
     */
    @Override
    public void trackImpression() {
        if (!loadFinished) {
            trackLoadResult(1, 0, NativeErrorCode.LOADER_CANCEL);
        }
        loadFinished = true;
        listener = null;
    }

    /**
     * One request with one fill and RESULT_0K, sent when the first ad is chosen.
     */
    private void reportLoadedResult() {
        int requestCount = 1;
        int fillCount = 1;
        trackLoadResult(requestCount, fillCount, NativeErrorCode.RESULT_0K);
    }

    /**
     * One request with no fill, sent when every tier has failed.
     */
    private void reportFailedResult(NativeErrorCode resultCode) {
        int requestCount = 1;
        int fillCount = 0;
        trackLoadResult(requestCount, fillCount, resultCode);
    }

    /**
     * Queues a per-ad result event with RESULT_0K built from the ad's track key, request
     * parameters, event type id and ad id.
     */
    private void trackLoadedAd(StaticNativeAd nativeAd) {
        ReportQueue.add(context, new AdFailEvent(nativeAd.getTrackKey())
                .withFailInfo(nativeAd.getRequestParameter(),
                        nativeAd.getCustomEventType().mId,
                        nativeAd.getAdId(), NativeErrorCode.RESULT_0K)
                .withStyle("0"));

    }

    /**
     * Queues a loader-level event with the loader parameters and the given counts; with no context
     * nothing is queued.
     */
    private void trackLoadResult(int requestNum, int fillCount, NativeErrorCode resultCode) {
        if (context == null) {
            return;
        }
        ReportQueue.add(context, new AdLoaderEvent()
                .withParams(adLoaderParameters)
                .withRequestNum(requestNum)
                .withFillCount(fillCount)
                .withResultCode(resultCode));
    }

    /**
     * Loads all networks of one tier in parallel and chooses which result to return to the loader.
     * hasCallbackNativeAd makes the return one-shot: once it is set by a return, by the timer
     * finding a pooled ad, or by destroy, every later result is added to the pool under cacheKey.
     */
    static class WaterfallTask {
        private Context context;
        private boolean hasCallbackNativeAd;
        /**
         * Priority of the tier's first network; an ad whose weight equals it is returned
         * immediately.
         */
        private float topWeight;
        /**
         * Posts message 0 on the main thread after bestWaitingTime; whether that message is still
         * queued tells onNetworkAdLoaded if the waiting window is still open.
         */
        private Handler timeoutHandler;
        private String unitId;
        private ArrayList<NativeBundle> networkItems;
        private long bestWaitingTime;
        /**
         * Priorities of networks that failed in this tier, kept in descending order.
         */
        private List<Float> failedWeights;
        private int tier;
        private NativeAdLoadListener listener;
        /**
         * Number of started requests not yet answered; reaching zero ends the tier, and atomic
         * decrements keep counts from concurrent callbacks.
         */
        private AtomicInteger pendingCount;
        private AdLoaderParameters loaderParameters;

        public WaterfallTask(Context context, AdLoaderParameters loaderParameters,
                             ArrayList<NativeBundle> networkItems, int tier, long bestWaitingTime) {
            this.context = context;
            unitId = loaderParameters.getUnitId();
            this.loaderParameters = loaderParameters;
            this.networkItems = networkItems;
            this.bestWaitingTime = bestWaitingTime;
            this.tier = tier;
            failedWeights = new ArrayList<Float>(5);//INIT ArrayList
            if (this.networkItems != null && !this.networkItems.isEmpty()) {
                topWeight = this.networkItems.get(0).getPriority();
            }
            Log.d(LOGTAG_TASK, "WaterFlowLoaderTask nativeNetworks = "
                    + networkItems.size() + "__tier = " + tier);
            //new Handler
            timeoutHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    Log.d(LOGTAG_TASK, "handleBstWaiting");
                    Log.d(LOGTAG_TASK, "handleBstWaiting hasCallbackNativeAd ="
                            + hasCallbackNativeAd);
                    if (!hasCallbackNativeAd) {
                        onBestWaitingTimeout();
                    }
                }
            };
        }

        /**
         * Same key format the loader uses for pooling, e.g. "u" and tier 1 give "u1".
         */
        private String cacheKey() {
            return unitId + tier;
        }

        public void setListener(NativeAdLoadListener listener) {
            this.listener = listener;
        }

        /**
         * Returns a pooled top-weight ad at once if one exists; otherwise starts the timer and
         * requests every network that has no pooled result yet.
         */
        public void load() {
            Log.d(LOGTAG_TASK, "load");
            if (networkItems == null || networkItems.isEmpty()) {
                if (listener != null) {
                    listener.onNativeFail2(NativeErrorCode.NETWORK_INVALID_PARAMETER, tier);
                }
                return;
            }

            // A pooled ad from an earlier load with the tier's top weight is returned without any
            // network request.
            if (hasCachedTopWeightAd()) {
                NativeAd nativeAd = NativeAdPool.getInstance().pollAd(cacheKey());
                if (listener != null) {
                    listener.onNativeLoad(nativeAd, tier);
                }
                return;
            }

            if (bestWaitingTime > 0) {
                timeoutHandler.sendEmptyMessageDelayed(0, bestWaitingTime);
            }
            // Networks whose priority already matches a pooled ad's weight are not requested
            // again, so pendingCount counts only the requests actually started.
            List<NativeBundle> tempList = getUnloadedNetworkItems();
            int len = tempList.size();
            pendingCount = new AtomicInteger(len);
            Log.d(LOGTAG_TASK, "load mBstWaiting=" + bestWaitingTime);
            Log.d(LOGTAG_TASK, "load mTopWeight=" + topWeight);
            for (int i = 0; i < len; i++) {
                NativeBundle adNetwork = tempList.get(i);
                startNetworkLoad(adNetwork);
            }
        }

        /**
         * Keeps the non-null networks whose priority matches no pooled ad's weight under this
         * tier's key, in their original order.
         */
        private List<NativeBundle> getUnloadedNetworkItems() {
            List<NativeBundle> tempList = new ArrayList<>();
            if (networkItems != null && !networkItems.isEmpty()) {
                int len = networkItems.size();
                List<NativeAd> networkResults = NativeAdPool.getInstance().getAds(cacheKey());
                NativeBundle network;
                for (int index = 0; index < len; index++) {
                    network = networkItems.get(index);
                    if (network != null) {
                        boolean isResultContains = containsWeight(networkResults, network.getPriority());
                        if (!isResultContains) {
                            tempList.add(network);
                        }
                    }
                }
            }
            return tempList;
        }

        /**
         * Uses exact float equality, so priority 3.0 matches weight 3.0 but not 3.0001; an empty
         * or null pool list matches nothing.
         */
        private boolean containsWeight(List<NativeAd> resultList, float weight) {
            if (resultList == null || resultList.isEmpty()) {
                return false;
            }
            NativeAd result;
            int len = resultList.size();
            boolean isResultContains = false;
            for (int k = 0; k < len; k++) {
                result = resultList.get(k);
                if (result != null) {
                    StaticNativeAd staticAd = result.getStaticNativeAd();
                    float currWeight = staticAd.getWeight();
                    if (currWeight == weight) {
                        isResultContains = true;
                        break;
                    }
                }
            }
            return isResultContains;
        }

        /**
         * Looks at the pool's next ad without removing it; true only when its weight equals
         * topWeight.
         */
        private boolean hasCachedTopWeightAd() {
            boolean isTopWeightAd = false;
            NativeAd nativeAd = NativeAdPool.getInstance().peekAd(cacheKey());
            if (nativeAd != null) {
                StaticNativeAd staticNativeAd = nativeAd.getStaticNativeAd();
                if (staticNativeAd.getWeight() == topWeight) {
                    isTopWeightAd = true;
                }
            }
            return isTopWeightAd;
        }

        /**
         * Builds the request parameters from the loader options and this network's extras, then
         * asks NativeDispatcher to load it, routing the result into the tier's counting logic.
         */
        private void startNetworkLoad(NativeBundle item) {
            Map<String, Object> extras = item.getExtras();
            AdRequestParameters requestParameters = new AdRequestParameters();
            // Without a placement_id entry, placementId keeps whatever AdRequestParameters starts
            // with.
            if (extras.containsKey("placement_id"))
                requestParameters.placementId = (String) extras.get("placement_id");
            Log.d(LOGTAG_TASK, "startload placementId= " + requestParameters.placementId);

            requestParameters.clickDelayTimeMap = loaderParameters.getNativeAdOptions().getAdClickDelayTimeMap();
            requestParameters.bestWaitingTime = loaderParameters.getNativeAdOptions().getBestWaitingTime();
            requestParameters.prepareBanner = loaderParameters.getNativeAdOptions().shouldPrepareBanner();
            requestParameters.prepareIcon = loaderParameters.getNativeAdOptions().shouldPrepareIcon();
            requestParameters.unitId = loaderParameters.getUnitId();
            requestParameters.adCount = 1;
            requestParameters.adType = 1;
            requestParameters.timeout = item.getTimeout();
            requestParameters.supportMediaView = loaderParameters.getNativeAdOptions().isSupMediaView();
            requestParameters.muted = loaderParameters.getNativeAdOptions().isMuted();
            if (!TextUtils.isEmpty(loaderParameters.getSessionId())) {
                requestParameters.sessionId = loaderParameters.getSessionId();
            }
            requestParameters.requestType = 1;
            // The request parameters travel to the network inside the map returned by getExtras,
            // under these keys.
            extras.put("request_paramters", requestParameters);
            extras.put("union_recommend_category_id", loaderParameters.getNativeAdOptions().getCategoryId());
            extras.put("union_recommend_force_match_category", loaderParameters.getNativeAdOptions().isForceMatchCategory());

            // Captured so a failure can record this network's priority, since the failure callback
            // has no ad to read it from.
            final float mCurrWeight = item.getPriority();
            NativeDispatcher.loadNativeAd(context, item, new CustomEventNative.CustomEventNativeListener() {
                @Override
                public void onNativeAdLoaded(List<? extends BaseNativeAd> ads) {
                    Log.d(LOGTAG_TASK, "onNativeAdLoaded Size = " + ads.size());
                    // An empty list is handled as a failure with INTERNAL_ERROR, which also
                    // records the weight and counts down pendingCount.
                    if (ads == null || ads.isEmpty()) {
                        onNativeAdFailed(NativeErrorCode.INTERNAL_ERROR);
                    } else {
                        // Only the first ad of the list is used.
                        NativeAd ad = new NativeAd(context, unitId, ads.get(0));
                        onNetworkAdLoaded(ad);
                    }
                }

                @Override
                public void onNativeAdFailed(NativeErrorCode errorCode) {
                    Log.d(LOGTAG_TASK, "onNativeAdFailed errorCode = " + errorCode);
                    addFailedWeight(mCurrWeight);
                    onNetworkFailed(errorCode);
                }
            });
        }

        /**
         * Adds the weight and re-sorts so the list stays in descending order, e.g. adding 4 to [5,
         * 3] gives [5, 4, 3].
         */
        private void addFailedWeight(final float weight) {
            failedWeights.add(weight);
            Collections.sort(failedWeights, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareWeights((Float) o1, (Float) o2);
                }

                public int compareWeights(Float weight1, Float weight2) {
                    //降序排列
                    return weight2.compareTo(weight1);
                }
            });
        }

        /**
         * Runs when the waiting window ends with nothing returned: it takes an ad from the pool if
         * one was cached meanwhile and hands it, or null, to the loader. On null the flag stays
         * false, so a later result can still be returned.
         */
        private void onBestWaitingTimeout() {
            Log.d(LOGTAG_TASK, "handleBstWaiting");
            NativeAd nativeAd = null;
            String key = cacheKey();
            if (!NativeAdPool.getInstance().isEmpty(key)) {
                nativeAd = NativeAdPool.getInstance().pollAd(key);
            }
            if (nativeAd != null) {
                hasCallbackNativeAd = true;//return the best
                Log.d(LOGTAG_TASK, "handleBstWaiting return relative higher native  ");
            }
            if (listener != null) {
                listener.onOverBestWaiting(nativeAd, tier);
            }
        }

        /**
         * Each answered request counts down first; the ad is then returned, or pooled, before the
         * end-of-tier check.
         */
        private void onNetworkAdLoaded(NativeAd ad) {
            int count = pendingCount.decrementAndGet();
            Log.d(LOGTAG_TASK, "handleNativeAdLoaded count = " + count);

            Log.d(LOGTAG_TASK, "handleNativeAdLoaded hasCallbackNativeAd = "
                    + hasCallbackNativeAd);

            // Something was already returned, or the task was destroyed, so this ad is only kept
            // for later use.
            if (hasCallbackNativeAd) {
                NativeAdPool.getInstance().addAd(cacheKey(), ad);
            } else if (isTopWeight(ad) || isRelativeTopWeight(ad)) {
                Log.d(LOGTAG_TASK, "handleNativeAdLoaded isTopWeight");
                hasCallbackNativeAd = true;
                if (listener != null) {
                    listener.onNativeLoad(ad, tier);
                }
            } else {
                // No pending timer message means the window has closed or was never opened
                // (bestWaitingTime of zero or less), so this ad is returned right away.
                if (!timeoutHandler.hasMessages(0)) {
                    hasCallbackNativeAd = true;
                    if (listener != null) {
                        listener.onNativeLoad(ad, tier);
                    }
                    Log.d(LOGTAG_TASK, "handleNativeAdLoaded over BST,return");
                } else { //in BST,Add to cache
                    Log.d(LOGTAG_TASK, "handleNativeAdLoaded in BST, Add to cache");
                    NativeAdPool.getInstance().addAd(cacheKey(), ad);
                }
            }

            // Checked after the ad is handled, so an ad pooled just above can still be polled by
            // onAllNetworksDone.
            if (count <= 0) {
                onAllNetworksDone();
            }
        }

        /**
         * Exact float comparison against the first network's priority.
         */
        private boolean isTopWeight(final NativeAd result) {
            float currentWeight = result.getStaticNativeAd().getWeight();
            return currentWeight == topWeight;
        }

        /**
         * Decides whether all networks heavier than this ad have already failed, by counting
         * failed weights above the ad's weight; with no failures it is false.
         */
        private boolean isRelativeTopWeight(NativeAd ad) {
            if (failedWeights.isEmpty()) {
                return false;
            }
            int relativeheigherCount = 0;
            float tempWeight;
            int len = failedWeights.size();
            Log.d(LOGTAG_TASK, "NetworkFailList size = " + len);
            float currWeight = ad.getStaticNativeAd().getWeight();
            Log.d(LOGTAG_TASK, "currWeight = " + currWeight);
            boolean isRelativeTopWeight = false;
            for (int index = 0; index < len; index++) {
                tempWeight = failedWeights.get(index);
                Log.d(LOGTAG_TASK, "tempWeight = " + tempWeight);
                if (tempWeight > currWeight) {
                    relativeheigherCount++;
                }
            }
            // Compares that count with the weight gap, e.g. topWeight 5, failures 5 and 4, ad
            // weight 3: two heavier failures equal 5 - 3, so true; if only 5 had failed, 1 is not
            // 2 and the ad waits.
            if (relativeheigherCount == topWeight - currWeight) {
                Log.d(LOGTAG_TASK, "isRelativeTopWeight true");
                isRelativeTopWeight = true;
            }
            return isRelativeTopWeight;
        }

        /**
         * A failure only counts down; its weight was recorded by the caller, and the tier ends
         * when the count reaches zero.
         */
        private void onNetworkFailed(NativeErrorCode errorCode) {
            int count = pendingCount.decrementAndGet();
            Log.d(LOGTAG_TASK, "handleNativeAdFailed count = " + count);
            if (count <= 0) {
                onAllNetworksDone();
            }
        }

        /**
         * Ends the tier when every request has answered and nothing was returned yet: the timer is
         * cancelled, then the next pooled ad is returned, or NETWORK_NO_FILL if the pool has none.
         */
        private void onAllNetworksDone() {
            Log.d(LOGTAG_TASK, "handleLoadedResult  hasCallbackNativeAd = "
                    + hasCallbackNativeAd + "___Tier =" + tier);
            if (!hasCallbackNativeAd) {
                timeoutHandler.removeCallbacksAndMessages(null);
                hasCallbackNativeAd = true;
                boolean isCacheEmpty = NativeAdPool.getInstance().isEmpty(cacheKey());
                if (!isCacheEmpty) {
                    String key = cacheKey();
                    NativeAd nativeAd = null;
                    nativeAd = NativeAdPool.getInstance().pollAd(key);
                    if (listener != null) {
                        listener.onNativeLoad(nativeAd, tier);
                    }
                    Log.d(LOGTAG_TASK, "handleLoadedResult retrun the relative higher native");
                } else {
                    Log.d(LOGTAG_TASK, "handleLoadedResult all failed");
                    if (listener != null) {
                        listener.onNativeFail2(NativeErrorCode.NETWORK_NO_FILL, tier);
                    }
                }
            }
        }

        /**
         * Marks the task as having returned, so late network results are pooled rather than
         * reported; clears the timer and drops the loader listener.
         */
        public void destroy() {
            Log.d(LOGTAG_TASK, "destroy___Tier =" + tier);
            hasCallbackNativeAd = true;
            timeoutHandler.removeCallbacksAndMessages(null);
            listener = null;
        }
    }

    /**
     * Log tags for the loader and for its tasks.
     */
    private static final String LOGTAG = "Waterfall.NativeAdLoader";
    private static final String LOGTAG_TASK = "Waterfall.Task";
}
