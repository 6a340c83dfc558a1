/*
 * Loads native ads from a local offer store and delivers them as UnionNativeAd objects. startLoad
 * reads the entry id, subtype and position from the local extras and fetches offers on the bolts
 * background executor, refreshing the store when its cache is expired or too short. It then
 * continues on the UI thread to build one ad or a batch. A per-entry index in SparseIntCache
 * rotates through the offer list across loads. The listener field is set to null after any result,
 * failure or timeout, so the first of these wins and later ones are dropped; a Handler carries the
 * timeout, and every delivery path clears it.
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
import org.galvalor.stark.bodensee.EventTimer;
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
import org.galvalor.stark.nativeads.UnionAdEventHandler2;
import org.galvalor.stark.nativeads.cache.SparseIntCache;
import org.galvalor.stark.nativeads.impression.ImpressionTracker;

public class UnionNative extends CustomEventNative {
    protected Context context;
    protected CustomEventNativeListener listener;
    /**
     * entryType, subtype and position identify the offer slot in the store; entryType alone also
     * keys the rotation index.
     */
    protected int entryType;
    protected int subtype;
    protected int position;
    protected float weight;
    /**
     * Created at construction, so it posts to the Looper of the thread that built this adapter;
     * delivery paths clear all its callbacks, and that is how the pending timeout is cancelled.
     */
    protected Handler handler = new Handler();
    protected boolean prepareBanner;
    protected boolean prepareIcon;
    /**
     * adCount above 1 selects the batch path; any other value loads a single ad.
     */
    protected int adCount;
    protected AdRequestParameters requestParams;
    /**
     * Set by onTimeout and read by reportLoadEvent to rewrite the reported error.
     */
    private boolean timedOut;
    private long timeoutMillis = 15 * 1000;   //default timeout 15s

    @Override
    protected CustomEventNative loadNativeAd(@NonNull final Context context, @NonNull final CustomEventNativeListener customEventNativeListener, @NonNull final Map localExtras, @NonNull final Map serverExtras) {
        return startLoad(context, customEventNativeListener, localExtras, serverExtras);
    }

    protected UnionNative startLoad(@NonNull Context context, @NonNull CustomEventNativeListener customEventNativeListener, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) {
        Log.i("UnionNative", "loadNativeAd");
        this.context = context;
        // All four extras must be present. Their values are cast straight to AdRequestParameters,
        // int and float, so a wrong type throws rather than failing the listener; network_weight
        // is not checked here and must still be a Float.
        if (localExtras.containsKey("request_paramters") && localExtras.get("union_entry_id") != null && localExtras.get("union_subtype") != null && localExtras.get("union_position") != null) {
            AdRequestParameters requestParameters = (AdRequestParameters) localExtras.get("request_paramters");
            this.requestParams = requestParameters;
            this.prepareIcon = requestParameters.prepareIcon;
            this.prepareBanner = requestParameters.prepareBanner;
            this.adCount = requestParameters.adCount;
            this.entryType = (int) localExtras.get("union_entry_id");
            this.subtype = (int) localExtras.get("union_subtype");
            this.position = (int) localExtras.get("union_position");
            this.weight = (float) localExtras.get("network_weight");
            // For example entryType 3, subtype 1 and position 0 give "3-1-0". It is written back
            // into the shared request parameters, so later reports and the timer cleanup in
            // UnionNativeAd.destroy use this id.
            String placementId = entryType + "-" + subtype + "-" + position;
            requestParameters.placementId = placementId;
            Log.d("UnionNative", "mEntryType = " + entryType);
            Log.d("UnionNative", "placementId = " + placementId);
            Log.d("UnionNative", "weight = " + weight);
            Log.d("UnionNative", "bPrepareIcon = " + prepareIcon);
            Log.d("UnionNative", "bPrepareBanner = " + prepareBanner);
            this.listener = customEventNativeListener;
            // The request event is logged, the background fetch starts, and then the timeout is
            // armed; startTimeout clears the handler first, so a repeated load leaves only one
            // pending timeout.
            EventLogger.reportAdEvent(this.context, requestParams, getEventType().mId);
            requestOffers();
            startTimeout();
        } else {
            // Missing extras fail with UNSPECIFIED, and no request event is reported and no fetch
            // starts.
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
        }
        return this;
    }

    protected void requestOffers() {
        Task.call(new Callable<Object>() {
                      @Override
                      public Object call() {
                          AdvertisingProfile advertisingProfile = null;
                          try {
                              Log.i("UnionNative", "doInBackground");
                              // The rotation index counts how many offers earlier loads for this
                              // entryType already used.
                              int cachedIndex = getCachedIndex();
                              int expectedAdCount = adCount;
                              ZurichLib zurichLib = ZurichLib.getInstance(context);
                              advertisingProfile = zurichLib.getCachedOffers(entryType, subtype, position);
                              int cachedOfferSize = 0;
                              if (advertisingProfile != null && advertisingProfile.appList != null) {
                                  cachedOfferSize = advertisingProfile.appList.size();
                                  boolean validCache = advertisingProfile != null && !advertisingProfile.isExpired();   //有效的缓存以及数量够
                                  // The cache is reused when it is unexpired and holds at least
                                  // adCount unused offers after the index. With 5 offers and index
                                  // 3, adCount 2 passes (2 <= 2) but adCount 3 forces a refresh;
                                  // for a single ad, index 4 passes and index 5 refreshes.
                                  if (validCache && (expectedAdCount == 1 && cachedIndex < cachedOfferSize || expectedAdCount <= cachedOfferSize - cachedIndex)) {
                                      return advertisingProfile;
                                  }
                              }
                              zurichLib.ip = "203.0.113.17";
                              // A refresh restarts rotation at 0, and get() blocks this background
                              // thread until the store update finishes before the cache is read
                              // again.
                              saveCachedIndex(0);
                              zurichLib.updateOfferList(entryType, subtype, position).get();
                              advertisingProfile = zurichLib.getCachedOffers(entryType, subtype, position);
                              Log.d("UnionNative", "profile = " + advertisingProfile);
                          } catch (Exception e) {
                              Log.e("UnionNative", "loadAd error", e);
                          }
                          return advertisingProfile;
                      }
                  }, Task.BACKGROUND_EXECUTOR)
                .continueWith(new Continuation<Object, Object>() {
                    @Override
                    public Object then(final Task task) {
                        Boolean result = onTaskFinished(task);
                        return result;
                    }

                    public Boolean onTaskFinished(final Task<Object> task) {
                        Log.i("UnionNative", "onTaskFinish = " + task);
                        // A null listener means the load already timed out, failed or was
                        // destroyed, so the result is discarded without any report.
                        if (task != null && listener != null) {
                            AdvertisingProfile advertisingProfile = (AdvertisingProfile) task.getResult();
                            onOffersLoaded(advertisingProfile);
                        }
                        return true;
                    }
                }, Task.UI_THREAD_EXECUTOR)
                .makeVoid();
    }

    @Override
    protected boolean isSupport() {
        boolean support = false;
        try {
            // Both the offer library and bolts must load; a missing class throws and the result
            // stays false.
            Class clazz = Class.forName("org.dions.zurich.AdvertisingItem");
            Class blots = Class.forName("bolts.Task");
            Log.d("UnionNative", "UnionNative support advertisingItem class" + clazz);
            Log.d("UnionNative", "UnionNative support blots class" + blots);
            if (clazz != null && blots != null) {
                support = true;
            }
        } catch (Exception e) {
            Log.e("UnionNative", "UnionNative not support", e);
        }
        return support;
    }

    private void reportLoadFailure(final int fillCount, final NativeErrorCode error) {
        // Records a fill event with an empty track key; the batch path also uses it to report
        // success.
        reportLoadEvent(fillCount, error, "");
    }

    private void reportLoadEvent(final int fillCount, NativeErrorCode error, final String trackKey) {
        String originalCode = null;
        // After a timeout the event carries NETWORK_TIMEOUT, and the real code, such as
        // RESULT_0K's, goes along as the original code.
        if (timedOut) {
            originalCode = error.code;
            error = NativeErrorCode.NETWORK_TIMEOUT;
        }
        ReportQueue.add(context, new AdFillEvent(trackKey).withFillInfo(requestParams, getEventType().mId, error, originalCode).withFillCount(fillCount).withStyle("0"));
    }

    /**
     * Lifecycle Handling
     */
    @Override
    protected void destroy() {
        Log.i("UnionNative", "destroy");
        // Removing all callbacks cancels a pending timeout, and the null listener stops a fetch
        // still in flight from delivering.
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    protected void onOffersLoaded(final AdvertisingProfile mAdvertisingProfile) {
        // A missing or empty offer list is a no-fill: the timeout is cancelled, the listener fails
        // once, and a fill count of 0 is reported.
        if (mAdvertisingProfile == null || mAdvertisingProfile.appList == null || mAdvertisingProfile.appList.isEmpty()) {
            Log.i("UnionNative", "no data");
            handler.removeCallbacksAndMessages(null);
            if (listener != null) {
                listener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                listener = null;
            }
            reportLoadFailure(0, NativeErrorCode.NETWORK_NO_FILL);
            return;
        }
        // adCount values of 1, 0 or less all take the single-ad path.
        if (adCount > 1) {
            onBatchAdsLoaded(mAdvertisingProfile);
        } else {
            onSingleAdLoaded(mAdvertisingProfile);
        }
    }

    protected void onSingleAdLoaded(final AdvertisingProfile mAdvertisingProfile) {
        Log.i("UnionNative", "onSingleNativeAdLoaded");
        int cachedIndex = getCachedIndex();
        // The index wraps: with 3 offers and a stored index of 3, offer 0 is chosen and 1 is saved
        // for the next load.
        if (cachedIndex >= mAdvertisingProfile.appList.size()) {
            cachedIndex = 0;
        }
        AdvertisingItem advertisingItem = mAdvertisingProfile.appList.get(cachedIndex);
        cachedIndex++;
        saveCachedIndex(cachedIndex);
        final UnionNativeAd instance = new UnionNativeAd(context, advertisingItem, getEventType(), requestParams);
        instance.setExpireTime(mAdvertisingProfile.expireTime);
        instance.setTimestamp(mAdvertisingProfile.timestamp);
        instance.setWeight(weight);
        instance.addExtra("union_entry_id", entryType);
        instance.addExtra("union_subtype", subtype);
        instance.addExtra("union_position", position);
        final List nativeAdList = new ArrayList<>();
        nativeAdList.add(instance);
        // Only single ads go to NativeAdCache, and the fill is reported with the ad's track key
        // before any image work starts.
        NativeAdCache.cacheAd(instance);
        reportLoadEvent(1, NativeErrorCode.RESULT_0K, instance.getTrackKey());
        final String iconUrl = instance.getIconImage() == null ? null : instance.getIconImage().getUrl();
        final String bannerUrl = instance.getMainImage() == null ? null : instance.getMainImage().getUrl();
        final List<String> imageUrls = new ArrayList<>();
        if (requestParams.isSingleRequest() || (!prepareIcon && !prepareBanner)) {   //是单个请求或者不需要预缓存
            // In this branch the ad is handed over right away, with its images given only by URL.
            handler.removeCallbacksAndMessages(null);
            if (listener != null) {
                listener.onNativeAdLoaded((List) nativeAdList);
                listener = null;
            }
            Log.i("UnionNative", "onSingleNativeAdLoaded  return native , preapred image");
            return;
        }
        // The banner URL goes in first and then the icon URL, each only if its prepare flag is set
        // and the URL is non-empty.
        if (prepareBanner && !TextUtils.isEmpty(bannerUrl)) {
            imageUrls.add(bannerUrl);
        }
        if (prepareIcon && !TextUtils.isEmpty(iconUrl)) {
            imageUrls.add(iconUrl);
        }
        if (!imageUrls.isEmpty()) {
            NativeImageHelper.preCacheImages(context, imageUrls, new NativeImageBridge.ImageBridgeListener() {
                @Override
                public void onImagesCached(final ArrayList<NativeImage> nativeImages) {
                    // Any callback from the image helper cancels the timeout; if it arrives after
                    // a timeout, listener is already null and only the report is sent.
                    handler.removeCallbacksAndMessages(null);
                    if (nativeImages != null && !nativeImages.isEmpty()) {
                        for (int i = 0, count = nativeImages.size(); i < count; i++) {
                            NativeImage nativeImage = nativeImages.get(i);
                            if (nativeImage != null) {
                                // Images are matched back by URL. When banner and icon share a
                                // URL, the else-if replaces only the main image.
                                if (!TextUtils.isEmpty(bannerUrl) && bannerUrl.equals(nativeImage.getUrl())) {
                                    instance.setMainImage(nativeImage);
                                } else if (!TextUtils.isEmpty(iconUrl) && iconUrl.equals(nativeImage.getUrl())) {
                                    instance.setIconImage(nativeImage);
                                }
                            }
                        }
                        if (listener != null) {
                            listener.onNativeAdLoaded((List) nativeAdList);
                            listener = null;
                        }
                        // After delivery an AdFailEvent is queued with RESULT_0K and the ad id.
                        ReportQueue.add(context, new AdFailEvent(instance.getTrackKey()).withFailInfo(requestParams, getEventType().mId, instance.getAdId(), NativeErrorCode.RESULT_0K).withStyle("0"));
                    } else {
                        // A null or empty image list counts as a download failure.
                        onImagesFailedToCache(NativeErrorCode.IMAGE_DOWNLOAD_FAILURE);
                    }
                }

                @Override
                public void onImagesFailedToCache(final NativeErrorCode error) {
                    handler.removeCallbacksAndMessages(null);
                    if (listener != null) {
                        listener.onNativeAdFailed(error);
                        listener = null;
                    }
                    ReportQueue.add(context, new AdFailEvent(instance.getTrackKey()).withFailInfo(requestParams, getEventType().mId, instance.getAdId(), error).withStyle("0"));
                }
            });
        } else {
            // If the flags are set but no URL is usable, the ad is delivered as it is, without the
            // image report.
            handler.removeCallbacksAndMessages(null);
            if (listener != null) {
                listener.onNativeAdLoaded((List) nativeAdList);
                listener = null;
            }
        }
    }

    /**
     * The index lives in the SparseIntCache singleton, keyed by entryType alone, so loads with the
     * same entry but a different subtype or position advance the same counter.
     */
    protected int getCachedIndex() {
        SparseIntCache instance = SparseIntCache.getInstance();
        return instance.getValue(entryType);
    }

    protected void saveCachedIndex(final int mIndex) {
        SparseIntCache.getInstance().putValue(entryType, mIndex);
    }

    protected void onBatchAdsLoaded(final AdvertisingProfile mAdvertisingProfile) {
        Log.i("UnionNative", "onBatchNativeAdsLoaded");
        List nativeAdList = new ArrayList<>();
        int count = mAdvertisingProfile.appList.size();
        int start = getCachedIndex();
        // The index wraps only at the start; the loop never wraps past the end. With 5 offers,
        // start 3 and adCount 4, only offers 3 and 4 are returned and 5 is saved. The next batch
        // load wraps that back to 0, and requestOffers treats it as exhausted and refreshes.
        if (start >= count) {
            start = 0;
        }
        int cachedIndex = start;
        for (int i = start; nativeAdList.size() < adCount && i < count; i++) {
            AdvertisingItem advertisingItem = mAdvertisingProfile.appList.get(i);
            UnionNativeAd ad = new UnionNativeAd(context, advertisingItem, getEventType(), requestParams);
            ad.setExpireTime(mAdvertisingProfile.expireTime);
            ad.setTimestamp(mAdvertisingProfile.timestamp);
            ad.setWeight(weight);
            ad.addExtra("union_entry_id", entryType);
            ad.addExtra("union_subtype", subtype);
            ad.addExtra("union_position", position);
            nativeAdList.add(ad);
            cachedIndex++;
        }
        // Batch ads skip NativeAdCache and image pre-caching. The reported count is the number of
        // ads actually built, which can be below adCount.
        saveCachedIndex(cachedIndex);
        handler.removeCallbacksAndMessages(null);
        if (listener != null) {
            listener.onNativeAdLoaded((List) nativeAdList);
            listener = null;
        }
        reportLoadFailure(nativeAdList.size(), NativeErrorCode.RESULT_0K);
    }

    /**
     * set timeout
     */

    protected void startTimeout() {
        Log.d("UnionNative", "timeout Duration = " + timeoutMillis);
        // Clearing every pending callback first keeps at most one timeout queued on this handler.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onTimeout();
            }
        }, timeoutMillis);
    }

    protected void onTimeout() {
        Log.d("UnionNative", "onTimeout");
        // timedOut stays true for this adapter, so every later fill report made through
        // reportLoadEvent is rewritten to NETWORK_TIMEOUT.
        timedOut = true;
        if (listener != null) {
            listener.onNativeAdFailed(NativeErrorCode.NETWORK_TIMEOUT);
            listener = null;
        }
    }

    /**
     * Subclasses override this to change the type stamped on the ads, the logged request event and
     * every report.
     */
    protected CustomEventType getEventType() {
        return CustomEventType.UNION_OFFER;
    }


    /**
     * Wraps one offer as a StaticNativeAd. The offer's fields become the title, text, images, call
     * to action and string extras, and the ad reports impressions and clicks through ReportQueue
     * and, for UNION_OFFER, through UnionAdEventHandler2.
     */
    public static class UnionNativeAd extends StaticNativeAd {
        private Context context;
        private CustomEventType eventType;
        private UnionAdEventHandler2 adActionHelper;
        private NativeClickHandler clickHandler;
        private ImpressionTracker impressionTracker;
        private AdRequestParameters requestParams;

        UnionNativeAd(final Context mContext, final AdvertisingItem mAdvertisingItem, final CustomEventType mEventType, final AdRequestParameters requestParameters) {
            context = mContext;
            clickHandler = new NativeClickHandler(mContext);
            eventType = mEventType;
            requestParams = requestParameters;
            // populate runs before setRequestParameter and setAdId; it also sets the event type
            // that later reports read through getCustomEventType.
            populate(mAdvertisingItem);
            setRequestParameter(requestParameters);
            setAdId(mAdvertisingItem.adId);
        }

        @Override
        public void clear(@NonNull View view) {
            super.clear(view);
            // Stops impression tracking and removes the click listener, so the view can be bound
            // to another ad.
            if (impressionTracker != null) {
                impressionTracker.clear();
            }
            if (clickHandler != null) {
                clickHandler.clearOnClickListener(view);
            }
        }

        @Override
        public void destroy() {
            if (impressionTracker != null) {
                impressionTracker.destroy();
            }
            //清除定时
            EventTimer eventTimer = EventTimer.getInstance();
            // Timers are keyed by the session id plus the event type id joined to the placement
            // id, which startLoad set to the entry-subtype-position string.
            eventTimer.clearAll(requestParams.sessionId, getCustomEventType().mId + requestParams.placementId);
        }


        private void populate(AdvertisingItem mAdvertisingItem) {
            setCustomEventType(eventType);
            setTitle(mAdvertisingItem.label);
            setText(mAdvertisingItem.description);
            String extra = mAdvertisingItem.extra;
            try {
                // The call to action comes from key "1" of the offer's extra JSON. An empty extra
                // is skipped, and malformed JSON only prints a trace and leaves the call to action
                // unset.
                if (!TextUtils.isEmpty(extra)) {
                    setCallToAction(JSONUtil.getString(new JSONObject(extra), "1", ""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setMainImage(new NativeImage(mAdvertisingItem.bannerUrl));
            setIconImage(new NativeImage(mAdvertisingItem.iconUrl));
            addExtra("union_package_name", mAdvertisingItem.packageName);
            // The action code is stored as a string, like the other extras.
            addExtra("union_action_type", String.valueOf(mAdvertisingItem.action));
            addExtra("union_download_url", mAdvertisingItem.downloadUrl);
            addExtra("union_impression_url", mAdvertisingItem.impressionUrl);
            addExtra("union_adid", mAdvertisingItem.adId);
            addExtra("union_click_url", mAdvertisingItem.clickUrl);
            // Created last, after the title, images and extras are set on this ad.
            adActionHelper = new UnionAdEventHandler2(context, this);
        }


        @Override
        public void prepare(@NonNull StaticNativeViewHolder staticNativeViewHolder) {
            bindImpression(staticNativeViewHolder);
            // The old listener is removed first, so repeated prepare calls on the same root don't
            // stack handlers.
            if (clickHandler != null && staticNativeViewHolder.mainView != null) {
                clickHandler.clearOnClickListener(staticNativeViewHolder.mainView);
                clickHandler.setOnClickListener(staticNativeViewHolder.mainView, this);
            }
        }

        @Override
        public void prepare(@NonNull StaticNativeViewHolder staticNativeViewHolder, List<View> clickViewList) {
            bindImpression(staticNativeViewHolder);
            if (clickHandler != null && staticNativeViewHolder.mainView != null) {
                clickHandler.clearOnClickListener(staticNativeViewHolder.mainView);
                // A non-empty list replaces the root as the click target, but the clear above
                // still only touches mainView.
                if (clickViewList != null && clickViewList.size() > 0) {
                    clickHandler.setOnClickListener(clickViewList, this);
                } else {
                    clickHandler.setOnClickListener(staticNativeViewHolder.mainView, this);
                }
            }
        }

        private void bindImpression(@NonNull StaticNativeViewHolder staticNativeViewHolder) {
            Log.d("UnionStaticNativeAd", "prepare");
            // The tracker is created once, around the first holder's mainView, and later prepare
            // calls reuse it even with another holder.
            if (impressionTracker == null) {
                impressionTracker = new ImpressionTracker(staticNativeViewHolder.mainView);
            }
            // Visibility is tracked on one view, chosen in the order media view, main image, then
            // title; if none of them exists, no view is added.
            if (staticNativeViewHolder.mediaView != null) {
                impressionTracker.addView(staticNativeViewHolder.mediaView, this);
            } else if (staticNativeViewHolder.mainImageView != null) {
                impressionTracker.addView(staticNativeViewHolder.mainImageView, this);
            } else if (staticNativeViewHolder.titleView != null) {
                impressionTracker.addView(staticNativeViewHolder.titleView, this);  //没有Media
            }
            // The media container's content is replaced with a fresh full-size CENTER_CROP image
            // view that shows the main image.
            if (staticNativeViewHolder.mediaView != null) {
                staticNativeViewHolder.mediaView.removeAllViews();
                ImageView imageview = new ImageView(staticNativeViewHolder.mediaView.getContext());
                imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                staticNativeViewHolder.mediaView.addView(imageview);
                if (getMainImage() != null) {
                    NativeImageHelper.loadImageView(getMainImage(), imageview);
                }
            }
        }

        @Override
        public void recordImpression(@NonNull View view) {
            Log.d("UnionStaticNativeAd", "recordImpression");
            // The helper report is sent only for UNION_OFFER, so subclasses with another event
            // type report only through ReportQueue.
            notifyAdImpressed();
            if (eventType == CustomEventType.UNION_OFFER && adActionHelper != null) {
                adActionHelper.reportImpression();
            }
            // Each impression enqueues an AdRequestEvent with the ad id and track key.
            ReportQueue.add(context, new AdRequestEvent(getTrackKey()).withRequestInfo(requestParams, getCustomEventType().mId, getAdId()).withStyle("0"));
        }

        @Override
        public void recordClick() {
            // A click enqueues an AdShowEvent carrying this ad.
            ReportQueue.add(context, new AdShowEvent(getTrackKey()).withAdInfo(requestParams, getAdId(), getCustomEventType().mId).withAd(this).withStyle("0"));
        }

        @Override
        public void handleClick(@NonNull View view) {
            Log.d("UnionStaticNativeAd", "handleClick");
            // Listeners are notified first; the helper's click report again applies only to
            // UNION_OFFER.
            notifyAdClicked();
            if (eventType == CustomEventType.UNION_OFFER && adActionHelper != null) {
                adActionHelper.reportClick();
            }
        }
    }
}
