/*
 * Loads native ads that promote apps from the ZurichLib offer cache and hands them to a
 * CustomEventNative listener. loadUnionAds reads the request settings from localExtras, logs the
 * request, starts a background fetch and arms a 15-second timeout. The fetch result comes back on
 * the UI executor to onProfileResult, which picks ads by category in buildAds. It then either
 * delivers the whole batch or, for a single ad, pre-caches its images first. The shared listener
 * field is cleared after the first success, failure or timeout, so the listener is told at most
 * once; fill and failure events still go to ReportQueue afterwards. UnionRecommendStaticAd wraps
 * one AdvertisingItem and records impressions and clicks for the views it is bound to.
 */
package org.galvalor.stark.nativeads.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import bolts.Continuation;
import bolts.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.dions.zurich.AdvertisingItem;
import org.dions.zurich.AdvertisingProfile;
import org.dions.zurich.ZurichLib;
import org.dions.zurich.utils.JSONUtil;
import org.json.JSONException;
import org.json.JSONObject;
import org.galvalor.stark.bodensee.EventLogger;
import org.galvalor.stark.bodensee.NativeAdCache;
import org.galvalor.stark.bodensee.ReportQueue;
import org.galvalor.stark.bodensee.report.AdFailEvent;
import org.galvalor.stark.bodensee.report.AdFillEvent;
import org.galvalor.stark.bodensee.report.AdRequestEvent;
import org.galvalor.stark.bodensee.report.AdShowEvent;
import org.galvalor.stark.nativeads.AdRequestParameters;
import org.galvalor.stark.nativeads.CustomEventNative;
import org.galvalor.stark.nativeads.CustomEventType;
import org.galvalor.stark.nativeads.NativeClickHandler;
import org.galvalor.stark.nativeads.NativeErrorCode;
import org.galvalor.stark.nativeads.NativeImage;
import org.galvalor.stark.nativeads.NativeImageBridge;
import org.galvalor.stark.nativeads.NativeImageHelper;
import org.galvalor.stark.nativeads.StaticNativeAd;
import org.galvalor.stark.nativeads.StaticNativeViewHolder;
import org.galvalor.stark.nativeads.impression.ImpressionTracker;

/**
 * 家族应用推广
 */
public class UnionRecommendNative extends CustomEventNative {

    /**
     * Created when the object is constructed, so it posts to the looper of the constructing
     * thread; it only carries the timeout runnable, and every terminal path clears it.
     */
    private Handler handler = new Handler();
    private CustomEventNativeListener listener;
    private Context context;
    /**
     * Time allowed for the whole load before onTimeout fails the listener.
     */
    private long timeoutMillis = 15 * 1000; // 15s
    /**
     * Upper bound on how many ads buildAds returns, taken from requestParameters.adCount; a value
     * of 1 or less selects the single-ad path.
     */
    private int nativeCount;

    private int entryType;
    private int subtype;
    private int position;
    private float networkWeight;
    private int categoryId;
    /**
     * When true, only items tagged with the category name are returned and untagged items never
     * fill the gap.
     */
    private boolean forceMatchCategory;

    /**
     * Set once the timeout has fired; later failure reports then carry NETWORK_TIMEOUT as their
     * code.
     */
    private boolean timedOut;
    /**
     * With loadMainImage, decides which image URLs the single-ad path downloads before reporting
     * success.
     */
    private boolean loadIconImage;
    private boolean loadMainImage;
    /**
     * Holds the caller's request object; its placementId is overwritten during loading and it is
     * passed into every report and created ad.
     */
    private AdRequestParameters requestParameters;

    /**
     * Entry point called by the framework; it delegates to loadUnionAds and returns the same
     * instance.
     */
    @Override
    protected CustomEventNative loadNativeAd(@NonNull Context context, @NonNull CustomEventNativeListener customEventNativeListener, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) {
        return loadUnionAds(context, customEventNativeListener, localExtras, serverExtras);
    }

    /**
     * Preconditions: the request parameters must be present and the entry id, subtype and position
     * must be non-null, otherwise it fails at once with NETWORK_INVALID_PARAMETER. The weight,
     * category id and force-match keys are not checked here but are unboxed directly, so the
     * caller must supply them too. Returns this in both cases.
     */
    protected UnionRecommendNative loadUnionAds(@NonNull Context context, @NonNull CustomEventNativeListener customEventNativeListener, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) {
        Log.i("UnionRecommendNative", "loadNativeAd");

        this.context = context;
        if (localExtras.containsKey("request_paramters") &&
                localExtras.get("union_entry_id") != null &&
                localExtras.get("union_subtype") != null &&
                localExtras.get("union_position") != null) {
            this.requestParameters = (AdRequestParameters) localExtras.get("request_paramters");
            loadIconImage = requestParameters.prepareIcon;
            loadMainImage = requestParameters.prepareBanner;

            // The configured count is used as a ceiling, not a promise; fewer ads may be
            // delivered.
            nativeCount = requestParameters.adCount;// 给出上限
            entryType = (int) localExtras.get("union_entry_id");
            subtype = (int) localExtras.get("union_subtype");
            position = (int) localExtras.get("union_position");
            networkWeight = (float) localExtras.get("network_weight");
            categoryId = (int) localExtras.get("union_recommend_category_id");
            forceMatchCategory = (boolean) localExtras.get("union_recommend_force_match_category");

            // For example, entry 3, subtype 1 and position 2 give the placement id "3-1-2".
            requestParameters.placementId = entryType + "-" + subtype + "-" + position;
            Log.d("UnionRecommendNative", "mEntryType = " + entryType);
            Log.d("UnionRecommendNative", "weight = " + networkWeight);
            Log.d("UnionRecommendNative", "mCategoryId = " + categoryId);
            // The listener is stored only on the valid path, so the fetch continuation and timeout
            // have someone to notify.
            listener = customEventNativeListener;
            EventLogger.reportAdEvent(UnionRecommendNative.this.context, requestParameters, CustomEventType.FAMILY_APP_RECOMMEND.mId);
            // The fetch is asynchronous, so the timeout is armed immediately after it and races
            // with the result.
            fetchOffers();
            startTimeout();
        } else {
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_PARAMETER);
        }
        return this;
    }

    /**
     * Reads cached offers on a background thread, refreshing them when needed, then hands the
     * profile to onProfileResult on the UI thread.
     */
    private void fetchOffers() {
        Task.call(new Callable<AdvertisingProfile>() {
            @Override
            public AdvertisingProfile call() throws Exception {
                AdvertisingProfile advertisingProfile = null;
                try {
                    Log.i("UnionRecommendNative", "doInBackground");
                    ZurichLib zurichLib = ZurichLib.getInstance(UnionRecommendNative.this.context);
                    // The cached profile is used directly when present, has an app list and is not
                    // expired.
                    advertisingProfile = zurichLib.getCachedOffers(entryType, subtype, position);
                    if (advertisingProfile == null || advertisingProfile.appList == null || advertisingProfile == null || advertisingProfile.isExpired()) {// 没有缓存或缓存过期
                        zurichLib.ip = "203.0.113.10";

                        // Waits on the background thread for the offer update to finish before
                        // reading the cache again.
                        zurichLib.updateOfferList(entryType, subtype, position).get();
                        advertisingProfile = zurichLib.getCachedOffers(entryType, subtype, position);
                        Log.d("UnionRecommendNative", "profile = " + advertisingProfile);
                    }
                } catch (Exception exception) {
                    // Any exception is swallowed, so the callable returns null or a partial result
                    // instead of failing the task.
                    Log.e("UnionRecommendNative", "loadAd error", exception);
                }
                return advertisingProfile;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<AdvertisingProfile, Object>() {
            @Override
            public Object then(Task<AdvertisingProfile> task) throws Exception {
                Log.i("UnionRecommendNative", "onTaskFinish = " + task);
                // Skipped once the listener is gone, which happens after a timeout or destroy, so
                // a late result is neither delivered nor reported.
                if (task != null && listener != null) {
                    onProfileResult(task.getResult());
                }
                return true;
            }
        }, Task.UI_THREAD_EXECUTOR).makeVoid();
    }

    /**
     * Reports support only when both the offer library class and the bolts Task class can be
     * loaded; a missing class raises an exception and the method returns false.
     */
    @Override
    protected boolean isSupport() {
        try {
            Class AdvertisingItemClass = Class.forName("org.dions.zurich.AdvertisingItem");
            Class TaskClass = Class.forName("bolts.Task");
            Log.d("UnionRecommendNative", "UnionRecommendNative support advertisingItem class" + AdvertisingItemClass);
            Log.d("UnionRecommendNative", "UnionRecommendNative support blots class" + TaskClass);
            if (AdvertisingItemClass != null && TaskClass != null) {
                return true;
            }
        } catch (Exception e) {
            Log.e("UnionRecommendNative", "UnionRecommendNative not support", e);
        }
        return false;
    }

    /**
     * Despite the name, it is also used for successful fills, passed with RESULT_0K and the number
     * of ads.
     */
    private void reportFailure(int adCount, NativeErrorCode errorCode) {
        reportFailureWithKey(adCount, errorCode, "");
    }

    /**
     * Enqueues an AdFillEvent. After a timeout the reported code becomes NETWORK_TIMEOUT and the
     * original code goes into additionl, so a late success still shows up as a timed-out fill.
     */
    private void reportFailureWithKey(int adCount, NativeErrorCode errorCode, String key) {
        NativeErrorCode errCode = errorCode;
        String additionl = null;
        if (timedOut) {
            additionl = errCode.code;
            errCode = NativeErrorCode.NETWORK_TIMEOUT;
        }

        ReportQueue.add(context, new AdFillEvent(key)
                .withFillInfo(requestParameters, CustomEventType.FAMILY_APP_RECOMMEND.mId, errCode, additionl)
                .withFillCount(adCount)
                .withStyle("0"));
    }

    /**
     * Cancels the pending timeout and drops the listener, so any fetch still running finishes
     * without callbacks.
     */
    @Override
    protected void destroy() {
        Log.i("UnionRecommendNative", "destroy");
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    /**
     * A null profile, a null app list or an empty list all count as no fill: the timeout is
     * cancelled, the listener fails once and a zero-count fill event is reported.
     */
    private void onProfileResult(AdvertisingProfile profile) {
        if (profile != null && profile.appList != null && !profile.appList.isEmpty()) {
            Log.d("UnionRecommendNative", "onUnionAdTaskResult profile size = " + profile.appList.size());
            buildAds(profile);
        } else {
            Log.i("UnionRecommendNative", "no data");
            handler.removeCallbacksAndMessages(null);
            if (listener != null) {
                listener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                listener = null;
            }
            reportFailure(0, NativeErrorCode.NETWORK_NO_FILL);
        }
    }

    /**
     * Shuffles the offers, then takes items tagged with the requested category until nativeCount
     * is reached. Unless matching is forced, it tops up from the remaining items. Example:
     * nativeCount 3, category 1 ("game"), five offers of which two are tagged game gives two
     * matched ads, then one more untagged ad from the three left.
     */
    private void buildAds(AdvertisingProfile profile) {
        Log.i("UnionRecommendNative", "onBatchNativeAdsLoaded");
        final ArrayList<StaticNativeAd> staticNativeAds = new ArrayList<>();
        List<AdvertisingItem> advertisingItemList = profile.appList;
        Log.i("UnionRecommendNative", "adSize = " + advertisingItemList.size());
        Log.i("UnionRecommendNative", "mNativeCount = " + nativeCount);
        // Shuffling in place makes both the category pick and the top-up vary between calls.
        Collections.shuffle(profile.appList);

        // Unknown category ids map to null, which skips category matching entirely; only the
        // top-up loop can then fill ads.
        String mCategoryName = categoryName(categoryId);
        if (!TextUtils.isEmpty(mCategoryName)) {
            for (int i = 0; staticNativeAds.size() < nativeCount && i < advertisingItemList.size(); i++) {
                AdvertisingItem advertisingItem = advertisingItemList.get(i);
                Log.i("UnionRecommendNative", "advertisingItem.tags = " + advertisingItem.tags);
                if (advertisingItem.tags != null && advertisingItem.tags.contains(mCategoryName)) {
                    // Matched items are removed from the list so the top-up loop cannot return
                    // them a second time.
                    StaticNativeAd staticNativeAd = createAd(profile, advertisingItemList.remove(i));
                    staticNativeAds.add(staticNativeAd);
                    // Stepping back is needed because the removal shifted the next item into index
                    // i.
                    i--;
                }
            }
        }

        // 不匹配分类时
        int diffCount = nativeCount - staticNativeAds.size();
        if (!forceMatchCategory && diffCount > 0 && advertisingItemList.size() > 0) {
            // Items are taken in shuffled order and not removed, because the list is not read
            // again after this loop.
            for (int i = 0; staticNativeAds.size() < nativeCount && i < advertisingItemList.size(); i++) {
                AdvertisingItem advertisingItem = advertisingItemList.get(i);
                StaticNativeAd staticNativeAd = createAd(profile, advertisingItem);
                staticNativeAds.add(staticNativeAd);

            }
        }

        // Zero ads can result from forced category matching with no tagged items.
        if (staticNativeAds.size() == 0) {
            handler.removeCallbacksAndMessages(null);
            if (listener != null) {
                listener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                listener = null;
            }
            reportFailure(0, NativeErrorCode.NETWORK_NO_FILL);
        } else {
            // Batch requests are delivered without image pre-caching; only a count of exactly one
            // goes through onSingleAdLoaded.
            if (nativeCount > 1) {
                handler.removeCallbacksAndMessages(null);
                if (listener != null) {
                    listener.onNativeAdLoaded(staticNativeAds);
                    listener = null;
                }
                // Records a successful fill with the number of ads delivered.
                reportFailure(staticNativeAds.size(), NativeErrorCode.RESULT_0K);
            } else {
                onSingleAdLoaded(staticNativeAds);
            }
        }
    }

    /**
     * Delivers the first ad, and for non-single requests that ask for images, only after its main
     * and/or icon image have been downloaded.
     */
    private void onSingleAdLoaded(final ArrayList<StaticNativeAd> staticNativeAds) {
        Log.i("UnionRecommendNative", "onSingleNativeAdLoaded");
        final StaticNativeAd staticNativeAd = staticNativeAds.get(0);

        String iconImage = (staticNativeAd.getIconImage() == null ? null : staticNativeAd.getIconImage().getUrl());
        String mainImage = (staticNativeAd.getMainImage() == null ? null : staticNativeAd.getMainImage().getUrl());
        final List<String> list = new ArrayList<String>();
        // The ad is cached and its fill reported before image loading, so both happen even if the
        // image step later fails.
        NativeAdCache.cacheAd(staticNativeAd);
        reportFailureWithKey(staticNativeAds.size(), NativeErrorCode.RESULT_0K, staticNativeAd.getTrackKey());
        // Single requests, or requests that want no images, skip downloading and succeed at once.
        if (!requestParameters.isSingleRequest() && (loadIconImage || loadMainImage)) {
            if (loadMainImage && !TextUtils.isEmpty(mainImage)) {
                list.add(mainImage);
            }
            if (loadIconImage && !TextUtils.isEmpty(iconImage)) {
                list.add(iconImage);
            }

            // An empty list means the wanted image URLs were blank, which fails with
            // IMAGE_URL_EMPTY rather than delivering an ad without images.
            if (!list.isEmpty()) {
                final String finalMainImage = mainImage;
                final String finalIconImage = iconImage;
                // Downloaded images replace the URL-only NativeImage objects on the ad, matched
                // back by URL.
                NativeImageHelper.preCacheImages(UnionRecommendNative.this.context, list, new NativeImageBridge.ImageBridgeListener() {
                    @Override
                    public void onImagesCached(ArrayList<NativeImage> arrayList) {
                        // The timeout is cancelled as soon as the download returns, whether or not
                        // it succeeded.
                        handler.removeCallbacksAndMessages(null);
                        if (arrayList == null || arrayList.isEmpty()) {
                            onImagesFailedToCache(NativeErrorCode.IMAGE_DOWNLOAD_FAILURE);
                        } else {
                            int size = arrayList.size();
                            for (int i = 0; i < size; ++i) {
                                NativeImage nativeImage = arrayList.get(i);
                                if (nativeImage != null) {
                                    // The main image is checked first, so when both URLs are
                                    // identical only the main image is replaced.
                                    if (!TextUtils.isEmpty(finalMainImage) && finalMainImage.equals(nativeImage.getUrl())) {
                                        staticNativeAd.setMainImage(nativeImage);
                                    } else if (!TextUtils.isEmpty(finalIconImage) && finalIconImage.equals(nativeImage.getUrl())) {
                                        staticNativeAd.setIconImage(nativeImage);
                                    }
                                }
                            }

                            // Success is delivered only if no timeout or destroy came first; the
                            // AdFailEvent with RESULT_0K records the outcome under the ad's track
                            // key.
                            if (listener != null) {
                                listener.onNativeAdLoaded(staticNativeAds);
                                listener = null;
                                ReportQueue.add(context, new AdFailEvent(staticNativeAd.getTrackKey())
                                        .withFailInfo(requestParameters, staticNativeAd.getCustomEventType().mId, staticNativeAd.getAdId(), NativeErrorCode.RESULT_0K)
                                        .withStyle("0"));
                            }
                        }
                    }

                    // Also reached from onImagesCached when the download returns a null or empty
                    // list.
                    @Override
                    public void onImagesFailedToCache(NativeErrorCode nativeErrorCode) {
                        handler.removeCallbacksAndMessages(null);
                        if (listener != null) {
                            listener.onNativeAdFailed(nativeErrorCode);
                            listener = null;
                            ReportQueue.add(context, new AdFailEvent(staticNativeAd.getTrackKey())
                                    .withFailInfo(requestParameters, staticNativeAd.getCustomEventType().mId, staticNativeAd.getAdId(), nativeErrorCode)
                                    .withStyle("0"));
                        }
                    }
                });
            } else {
                // No image URL could be loaded, so the single ad is reported as failed even though
                // a fill was already recorded.
                handler.removeCallbacksAndMessages(null);
                if (listener != null) {
                    listener.onNativeAdFailed(NativeErrorCode.IMAGE_URL_EMPTY);
                    listener = null;
                    ReportQueue.add(context, new AdFailEvent(staticNativeAd.getTrackKey())
                            .withFailInfo(requestParameters, staticNativeAd.getCustomEventType().mId, staticNativeAd.getAdId(), NativeErrorCode.IMAGE_URL_EMPTY)
                            .withStyle("0"));
                }
            }
        } else {
            // Single request or no images wanted: the ad is delivered as it is, with URL-only
            // images.
            handler.removeCallbacksAndMessages(null);
            if (listener != null) {
                listener.onNativeAdLoaded(staticNativeAds);
                listener = null;
            }
        }
    }

    /**
     * Wraps one offer item and copies the profile's expiry and timestamp plus this loader's weight
     * and identifiers onto it, so the ad can be traced back to its placement and category.
     */
    private UnionRecommendStaticAd createAd(AdvertisingProfile profile, AdvertisingItem advertisingItem) {
        UnionRecommendStaticAd staticNativeAd = new UnionRecommendStaticAd(context, advertisingItem, requestParameters);
        staticNativeAd.setExpireTime(profile.expireTime);
        staticNativeAd.setTimestamp(profile.timestamp);
        staticNativeAd.setWeight(networkWeight);
        staticNativeAd.addExtra("union_entry_id", entryType);
        staticNativeAd.addExtra("union_subtype", subtype);
        staticNativeAd.addExtra("union_position", position);
        staticNativeAd.addExtra("union_recommend_category_id", categoryId);
        return staticNativeAd;
    }

    /**
     * Clears any earlier callback before posting, so only one timeout is ever pending for this
     * loader.
     */
    private void startTimeout() {
        Log.d("UnionRecommendNative", "timeout Duration = " + timeoutMillis);
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onTimeout();
            }
        }, timeoutMillis);
    }

    /**
     * Fails the listener with NETWORK_TIMEOUT. The fetch keeps running, but its continuation finds
     * the listener null and skips delivery.
     */
    private void onTimeout() {
        Log.d("UnionRecommendNative", "onTimeout");
        timedOut = true;
        if (listener != null) {
            listener.onNativeAdFailed(NativeErrorCode.NETWORK_TIMEOUT);
            listener = null;
        }
    }

    /**
     * Maps category ids 1 to 9 to the tag strings matched against AdvertisingItem.tags; any other
     * id, including 0, gives null.
     */
    private String categoryName(int category) {
        switch (category) {
            case 1:
                return "game";
            case 2:
                return "social";
            case 3:
                return "entertain";
            case 4:
                return "shopping";
            case 5:
                return "photo";
            case 6:
                return "news";
            case 7:
                return "tools";
            case 8:
                return "life";
            case 9:
                return "media";
            default:
                return null;
        }
    }

    /**
     * One promoted app as a static native ad. It fills its title, text, images and extras from an
     * AdvertisingItem, tracks impressions on prepared views and routes clicks through a
     * NativeClickHandler.
     */
    static public class UnionRecommendStaticAd extends StaticNativeAd {

        private Context context;

        private ImpressionTracker impressionTracker;
        private NativeClickHandler clickHandler;
        private AdRequestParameters requestParameter;

        /**
         * The request object is kept both locally and through setRequestParameter, and bindItem
         * runs last so the ad's fields are set before use.
         */
        UnionRecommendStaticAd(@NonNull final Context context, AdvertisingItem ad, AdRequestParameters request) {
            this.context = context;
            clickHandler = new NativeClickHandler(context);
            requestParameter = request;
            this.setRequestParameter(request);
            bindItem(ad);
        }

        /**
         * Detaches the impression tracker and the click listener from the view so it can be reused
         * for another ad.
         */
        @Override
        public void clear(@NonNull final View view) {
            super.clear(view);
            if (impressionTracker != null) {
                impressionTracker.clear();
            }
            if (null != clickHandler)
                clickHandler.clearOnClickListener(view);
        }

        @Override
        public void destroy() {
            if (impressionTracker != null) {
                impressionTracker.destroy();
            }
        }

        private void bindItem(AdvertisingItem ad) {
            setCustomEventType(CustomEventType.UNION_RECOMMEND_NATIVE);
            setTitle(ad.label);
            setText(ad.description);
            // The extra field is parsed as JSON, and its "1" key supplies the call-to-action text,
            // defaulting to an empty string.
            String cta = ad.extra;
            try {
                if (!TextUtils.isEmpty(cta)) {
                    JSONObject jsonObject = new JSONObject(cta);
                    String callToAction = JSONUtil.getString(jsonObject, "1", "");
                    setCallToAction(callToAction);
                }
            } catch (JSONException e) {
                // Malformed JSON only leaves the call-to-action unset; binding continues.
                e.printStackTrace();
            }
            // Images start as URL-only NativeImage objects; the single-ad path may later swap in
            // downloaded ones.
            setMainImage(new NativeImage(ad.bannerUrl));
            setIconImage(new NativeImage(ad.iconUrl));
            // These extras carry the offer's package, action, download, impression, ad id and
            // click data for code that acts on the ad later.
            addExtra("union_package_name", ad.packageName);
            addExtra("union_action_type", String.valueOf(ad.action));
            addExtra("union_download_url", ad.downloadUrl);
            addExtra("union_impression_url", ad.impressionUrl);
            addExtra("union_adid", ad.adId);
            addExtra("union_click_url", ad.clickUrl);
        }

        /**
         * Starts impression tracking and binds the click listener to the whole main view, clearing
         * any earlier listener first.
         */
        @Override
        public void prepare(@NonNull final StaticNativeViewHolder staticNativeViewHolder) {
            trackViews(staticNativeViewHolder);

            if (null != clickHandler && null != staticNativeViewHolder.mainView) {
                clickHandler.clearOnClickListener(staticNativeViewHolder.mainView);
                clickHandler.setOnClickListener(staticNativeViewHolder.mainView, this);
            }
        }

        /**
         * Same as the one-argument prepare, but clicks go to the given views when the list is
         * non-empty and fall back to the main view otherwise.
         */
        @Override
        public void prepare(@NonNull final StaticNativeViewHolder staticNativeViewHolder, List<View> clickViewList) {
            trackViews(staticNativeViewHolder);
            if (null != clickHandler && null != staticNativeViewHolder.mainView) {
                clickHandler.clearOnClickListener(staticNativeViewHolder.mainView);
                if (clickViewList != null && clickViewList.size() > 0) {
                    clickHandler.setOnClickListener(clickViewList, this);
                } else {
                    clickHandler.setOnClickListener(staticNativeViewHolder.mainView, this);
                }
            }

        }

        /**
         * The tracker is created once, on the first view holder's main view, and later holders
         * only add views to it.
         */
        private void trackViews(@NonNull final StaticNativeViewHolder staticNativeViewHolder) {
            Log.d("UnionStaticNativeAd", "prepare");
            if (impressionTracker == null) {
                impressionTracker = new ImpressionTracker(staticNativeViewHolder.mainView);
            }
            if (impressionTracker != null) {
                if (staticNativeViewHolder.mediaView != null) {
                    impressionTracker.addView(staticNativeViewHolder.mediaView, this);
                }//添加曝光图片
                // The main image view is preferred as the impression view; the title is watched
                // only when there is no main image view.
                if (staticNativeViewHolder.mainImageView != null) {
                    impressionTracker.addView(staticNativeViewHolder.mainImageView, this);
                } else if (staticNativeViewHolder.titleView != null) {
                    impressionTracker.addView(staticNativeViewHolder.titleView, this);
                }
            }

            // The media view's children are replaced by a full-size ImageView that shows the main
            // image URL.
            if (null != staticNativeViewHolder.mediaView) {
                staticNativeViewHolder.mediaView.removeAllViews();
                ImageView mediaImageView = new ImageView(staticNativeViewHolder.mediaView.getContext());
                mediaImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                staticNativeViewHolder.mediaView.addView(mediaImageView);
                if (getMainImage() != null) {
                    NativeImageHelper.loadImageView(getMainImage().getUrl(), mediaImageView);
                }
            }
        }

        /**
         * Notifies impression listeners and enqueues an AdRequestEvent under this ad's track key.
         */
        @Override
        public void recordImpression(@NonNull View view) {
            Log.d("UnionStaticNativeAd", "recordImpression");
            notifyAdImpressed();
            ReportQueue.add(context, new AdRequestEvent(getTrackKey())
                    .withRequestInfo(requestParameter, getCustomEventType().mId, getAdId())
                    .withStyle("0"));
        }

        /**
         * Keeps the base click handling and also enqueues an AdShowEvent that carries this ad.
         */
        @Override
        public void recordClick() {
            super.recordClick();
            ReportQueue.add(context, new AdShowEvent(getTrackKey())
                    .withAdInfo(requestParameter, getAdId(), getCustomEventType().mId)
                    .withAd(this)
                    .withStyle("0"));
        }

        /**
         * Called by the click handler; it only notifies click listeners, without opening any URL
         * here.
         */
        @Override
        public void handleClick(@NonNull View view) {
            Log.d("UnionStaticNativeAd", "handleClick");
            notifyAdClicked();
        }
    }
}
