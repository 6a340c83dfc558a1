/*
 * Adapts the Athene offer library to the CustomEventNative contract. loadAd checks the request
 * parameters in the local extras, starts a background fetch and arms a 15-second timeout. The
 * background task either reuses the library's cached offer list or asks it to refresh, and a
 * UI-thread continuation turns the profile into one or several AtheneNativeAd objects. A
 * per-placement offer index kept in AdCountCache records which cached offers were already handed
 * out, so successive requests walk through the list and wrap to its start. The listener is cleared
 * after its first callback, so success, failure and timeout race and only the first reaches the
 * caller, while fill results are queued to ReportQueue.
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
import java.util.concurrent.Future;

import org.dions.libathene.AdAtheneInfo;
import org.dions.libathene.AdAtheneProfile;
import org.dions.libathene.AdResourcesInfo;
import org.dions.libathene.AtheneLib;
import org.galvalor.stark.bodensee.EventLogger;
import org.galvalor.stark.bodensee.NativeAdCache;
import org.galvalor.stark.bodensee.EventTimer;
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
import org.galvalor.stark.nativeads.UnionAdEventHandler;
import org.galvalor.stark.nativeads.cache.AdCountCache;
import org.galvalor.stark.nativeads.impression.ImpressionTracker;

public class AtheneNative extends CustomEventNative {

    private static final String TAG = "AtheneNative";

    /**
     * Kept from the last loadAd call and used by the background task, the reports and every
     * created ad; it is null until loadAd runs.
     */
    protected Context context;
    /**
     * Receiver of the single load result. Each path that calls it sets it to null right after, so
     * whichever of success, failure or timeout comes first is the only one delivered, and later
     * paths find it null.
     */
    private CustomEventNativeListener listener;
    /**
     * Copied onto every created ad. It is read from the "network_weight" local extra, which must
     * hold a Float because the cast unboxes it.
     */
    protected float weight;
    private AdRequestParameters requestParams;
    private boolean preloadIcon;
    private boolean preloadMain;
    /**
     * Number of ads wanted. Values above 1 take the batch path, and any other value takes the
     * single-ad path.
     */
    private int adCount;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds this object. It only ever carries the timeout runnable, which is why every path can
     * cancel it with removeCallbacksAndMessages(null).
     */
    private Handler handler = new Handler();
    /**
     * Delay before onTimeout fires, in milliseconds.
     */
    private long timeoutMillis = 15000;
    /**
     * Set once the timeout fires. Later fill reports then carry NETWORK_TIMEOUT, with the original
     * code kept as the event name.
     */
    private boolean timedOut;

    /**
     * Default that loadAd replaces with the "key_native_expire_time" extra, which must hold a
     * Long; the value is passed unchanged to each ad.
     */
    private long expireTime = 60;

    @Override
    protected CustomEventNative loadNativeAd(@NonNull Context context,
            @NonNull CustomEventNativeListener customEventNativeListener,
            @NonNull Map localExtras, @NonNull Map extras) {
        // Delegates to loadAd, which returns this adapter even when the request fails at once.
        return loadAd(context, customEventNativeListener, localExtras, extras);
    }

    protected AtheneNative loadAd(
            @NonNull final Context context,
            @NonNull final CustomEventNativeListener customEventNativeListener,
            @NonNull final Map<String, Object> localExtras,
            @NonNull final Map<String, String> serverExtras) {

        this.context = context;
        // Missing request parameters fail with UNSPECIFIED. Parameters that are null or lack a
        // placement id fail with NETWORK_INVALID_PARAMETER. In both cases no fetch starts and no
        // timeout is armed.
        if (localExtras.containsKey("request_paramters")) {
            AdRequestParameters requestParams = (AdRequestParameters) localExtras
                    .get("request_paramters");
            if (requestParams != null && !TextUtils.isEmpty(requestParams.placementId)) {
                this.requestParams = requestParams;
                // Unboxing casts: a missing value throws NullPointerException, and a value of
                // another boxed type throws ClassCastException.
                weight = (float) localExtras.get("network_weight");
                expireTime = (long) localExtras.get("key_native_expire_time");
                preloadIcon = requestParams.prepareIcon;
                preloadMain = requestParams.prepareBanner;
                adCount = requestParams.adCount;
                listener = customEventNativeListener;
                // Logged before the request starts, keyed by this adapter's event type id.
                EventLogger.reportAdEvent(this.context, requestParams, getEventType().mId);
                // requestOffers only schedules background work and returns at once, so the timeout
                // below is armed before any result can arrive on the UI thread.
                requestOffers();
                startTimeout();
            } else {
                customEventNativeListener.onNativeAdFailed(
                        NativeErrorCode.NETWORK_INVALID_PARAMETER);
            }
        } else {
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
        }
        return this;
    }


    @Override
    public boolean initSdk(Context context) {
        // The library hook is only touched after isSupport confirms its classes load, and an empty
        // status implementation is registered. The method returns true in both cases.
        if (isSupport()) {
            AtheneLib.setAccurateAdvertisingStatus(new AtheneLib.IAccurateAdvertisingStatus() {});
        }
        return true;
    }

    protected void requestOffers() {
        // Runs on Bolts' background executor because future.get() below blocks until the library
        // finishes refreshing. The result is then handed to a continuation on the UI thread.
        Task.call(new Callable<AdAtheneProfile>() {
            @Override
            public AdAtheneProfile call() throws Exception {
                AdAtheneProfile profile = null;
                int offerIndex;
                int adCount;
                AtheneLib atheneLib;
                AdAtheneProfile cachedProfile;
                // Any failure while reading the index or the cached offers yields a null profile,
                // which onProfileLoaded turns into NETWORK_NO_FILL.
                try {
                    offerIndex = getOfferIndex();
                    adCount = AtheneNative.this.adCount;
                    atheneLib = AtheneLib.getInstance(context);
                    cachedProfile = atheneLib.getCachedOffers(requestParams.placementId,
                            requestParams.sessionId);
                } catch (Exception e) {
                    Log.e(TAG, "loadAd error", e);
                    return profile;
                }
                try {
                    // Reuse the cached offers while they still hold enough unused ads
                    if (getOfferIndex() != 0 && cachedProfile != null && cachedProfile.adList != null) {
                        int totalSize = cachedProfile.adList.size();
                        // The cache is reused only when it is unexpired and enough unused offers
                        // remain past the saved index. With 5 offers and index 3, a request for 2
                        // ads is served from the cache (2 <= 5 - 3), but a request for 3 triggers
                        // a refresh. An index of 0 always refreshes.
                        if (cachedProfile != null && !cachedProfile.isExpired() && (
                                (adCount == 1 && offerIndex < totalSize) || (
                                        adCount <= (totalSize - offerIndex)))) {
                            return cachedProfile;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "loadAd error", e);
                    // If the reuse check itself throws, the cached profile is returned as it is.
                    return cachedProfile;
                }
                try {
                    // Resetting the index before refreshing makes the new list be consumed from
                    // its first offer.
                    saveOfferIndex(0);
                    Future<Integer> future = atheneLib
                            .updateOfferList(requestParams.placementId,
                                    requestParams.sessionId);
                    // Only a future result of 1 leads to reading the refreshed offers. Any other
                    // result, or a null future, leaves the profile null.
                    if (future != null && future.get() == 1) {
                        profile = atheneLib.getCachedOffers(requestParams.placementId,
                                requestParams.sessionId);
                    }
                    Log.d(TAG, "profile = " + profile);
                } catch (Exception e) {
                    Log.e(TAG, "loadAd error", e);
                }
                return profile;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<AdAtheneProfile, Object>() {
            @Override
            public Boolean then(Task<AdAtheneProfile> task) {
                // The profile is processed only while the listener is still set. After a timeout
                // or destroy, the result is dropped and no fill report is queued.
                if (task != null) {
                    if (listener != null) {
                        onProfileLoaded(task.getResult());
                    }
                }
                return Boolean.TRUE;
            }
        }, Task.UI_THREAD_EXECUTOR).makeVoid();
    }

    protected void onProfileLoaded(AdAtheneProfile profile) {
        // A null profile, a null list or an empty list all count as no fill, and that path also
        // cancels the pending timeout.
        if (profile != null && profile.adList != null && !profile.adList.isEmpty()) {
            if (adCount > 1) {
                onBatchAdsLoaded(profile);
            } else {
                onSingleAdLoaded(profile);
            }
        } else {
            Log.i(TAG, "no data");
            handler.removeCallbacksAndMessages(null);
            if (listener != null) {
                listener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                listener = null;
            }
            reportResult(0, NativeErrorCode.NETWORK_NO_FILL);
        }
    }

    /**
     * The index is shared through the AdCountCache singleton per placement id, so all adapters for
     * the same placement advance the same position.
     */
    private int getOfferIndex() {
        return AdCountCache.getInstance().getCount(requestParams.placementId);
    }

    private void saveOfferIndex(Integer integer) {
        AdCountCache.getInstance().putCount(requestParams.placementId, integer);
    }

    private void startTimeout() {
        Log.d(TAG, "timeout Duration = " + timeoutMillis);
        // Clearing first keeps at most one timeout pending if loadAd runs again on this instance.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onTimeout();
            }
        }, timeoutMillis);
    }

    private void reportResult(int fillCount, NativeErrorCode errorCode) {
        reportResultWithKey(fillCount, errorCode, "");
    }

    /**
     * When the request already timed out, the reported code becomes NETWORK_TIMEOUT and the
     * original code is kept as the event name; otherwise the event name stays null. reportResult
     * passes an empty track key.
     */
    private void reportResultWithKey(int fillCount, NativeErrorCode errorCode, String trackKey) {
        String eventName = null;
        if (timedOut) {
            eventName = errorCode.code;
            errorCode = NativeErrorCode.NETWORK_TIMEOUT;
        }
        ReportQueue.add(context,
                new AdFillEvent(trackKey).withFillInfo(requestParams,
                        getEventType().mId, errorCode,
                        eventName).withFillCount(fillCount).withStyle("0"));
    }

    protected void onSingleAdLoaded(AdAtheneProfile profile) {
        Log.i(TAG, "onSingleNativeAdLoaded");
        // An index past the end of the list wraps to the first offer. With 3 offers and a saved
        // index of 3, the offer at position 0 is used and the saved index becomes 1.
        int offerIndex = getOfferIndex();
        if (offerIndex >= profile.adList.size()) {
            offerIndex = 0;
        }
        AdAtheneInfo adlogic = profile.adList.get(offerIndex);

        // Expiry is judged against the profile's timestamp. An expired offer fails with
        // NETWORK_RETURN_NULL_RESULT and leaves the saved index unchanged, so the next request
        // tries the same offer.
        boolean isExpired = adlogic.isExpired(profile.timestamp);
        if (!isExpired) {
            offerIndex++;
            saveOfferIndex(offerIndex);
            deliverAd(profile, adlogic);
        } else {
            if (listener != null) {
                listener.onNativeAdFailed(NativeErrorCode.NETWORK_RETURN_NULL_RESULT);
                listener = null;
            }
            reportResult(0, NativeErrorCode.NETWORK_RETURN_NULL_RESULT);
        }

    }

    private void deliverAd(AdAtheneProfile profile, AdAtheneInfo adlogic) {
        // Each ad carries the adapter's weight and expire time, the profile timestamp, and the
        // unit and placement ids as extras.
        final AtheneNativeAd offerAd = new AtheneNativeAd(context, adlogic,
                getEventType(), requestParams);
        offerAd.setExpireTime(expireTime);
        offerAd.setTimestamp(profile.timestamp);
        offerAd.setWeight(weight);
        offerAd.addExtra("ad_unit_id", requestParams.unitId);
        offerAd.addExtra("placement_id", requestParams.placementId);
        final ArrayList ads = new ArrayList<>();
        ads.add(offerAd);
        // The ad is cached and its fill reported before any images are fetched, so the fill report
        // does not wait for preloading.
        NativeAdCache.cacheAd(offerAd);
        reportResultWithKey(1, NativeErrorCode.RESULT_0K, offerAd.getTrackKey());
        // Images are preloaded only for requests that are not single requests and that ask for the
        // icon or the main image; otherwise the ad is delivered at once.
        if (!requestParams.isSingleRequest() && (preloadIcon || preloadMain)) {

            String iconUrl = offerAd.getIconImage() != null ? offerAd
                    .getIconImage().getUrl() : null;
            String mainImageUrl = offerAd.getMainImage() != null ? offerAd
                    .getMainImage().getUrl()
                    : null;
            // The main image is listed before the icon. Only URLs that are present and requested
            // are fetched, and if none remain the ad is delivered without preloading.
            final List<String> imageUrls = new ArrayList<>();
            if (preloadMain && !TextUtils.isEmpty(mainImageUrl)) {
                imageUrls.add(mainImageUrl);
            }
            if (preloadIcon && !TextUtils.isEmpty(iconUrl)) {
                imageUrls.add(iconUrl);
            }
            if (!imageUrls.isEmpty()) {
                final String mainImageUrlTemp = mainImageUrl;
                final String iconUrlTemp = iconUrl;
                NativeImageHelper.preCacheImages(context, imageUrls,
                        new NativeImageBridge.ImageBridgeListener() {
                            @Override
                            public void onImagesCached(ArrayList<NativeImage> images) {
                                // The timeout stays armed during preloading and is cancelled only
                                // when the image callback arrives. A null or empty result is
                                // handled as an image download failure.
                                handler.removeCallbacksAndMessages(null);
                                if (images == null || images.isEmpty()) {
                                    onImagesFailedToCache(NativeErrorCode.IMAGE_DOWNLOAD_FAILURE);
                                    return;
                                }
                                // Each cached image replaces the ad's matching main or icon image
                                // by URL. The main URL is checked first, so when both URLs are
                                // equal only the main image is replaced.
                                for (int i = 0, size = images.size(); i < size; i++) {
                                    NativeImage image = images.get(i);
                                    if (image != null) {
                                        if (!TextUtils.isEmpty(mainImageUrlTemp)
                                                && mainImageUrlTemp.equals(image.getUrl())) {
                                            offerAd.setMainImage(image);
                                        } else if (!TextUtils.isEmpty(iconUrlTemp)
                                                && iconUrlTemp.equals(image.getUrl())) {
                                            offerAd.setIconImage(image);
                                        }
                                    }
                                }
                                if (listener != null) {
                                    listener.onNativeAdLoaded(ads);
                                    listener = null;
                                }
                                // After delivery, an AdFailEvent carrying RESULT_0K is queued
                                // under the ad's track key.
                                ReportQueue.add(context,
                                        new AdFailEvent(offerAd.getTrackKey())
                                                .withFailInfo(requestParams,
                                                        offerAd.getCustomEventType().mId,
                                                        offerAd.getAdId(),
                                                        NativeErrorCode.RESULT_0K).withStyle("0"));
                            }

                            @Override
                            public void onImagesFailedToCache(NativeErrorCode errorCode) {
                                // The failure is passed to the listener if it is still set, and an
                                // AdFailEvent with the download error code is queued for the ad.
                                handler.removeCallbacksAndMessages(null);
                                if (listener != null) {
                                    listener.onNativeAdFailed(errorCode);
                                    listener = null;
                                }
                                ReportQueue.add(context,
                                        new AdFailEvent(offerAd.getTrackKey())
                                                .withFailInfo(requestParams,
                                                        offerAd.getCustomEventType().mId,
                                                        offerAd.getAdId(),
                                                        errorCode).withStyle("0"));
                            }
                        });
            } else {
                handler.removeCallbacksAndMessages(null);
                if (listener != null) {
                    listener.onNativeAdLoaded(ads);
                    listener = null;
                }
            }
        } else {
            handler.removeCallbacksAndMessages(null);
            if (listener != null) {
                listener.onNativeAdLoaded(ads);
                listener = null;
            }
        }
    }

    protected void onBatchAdsLoaded(AdAtheneProfile profile) {
        Log.i(TAG, "onBatchNativeAdsLoaded");
        final ArrayList ads = new ArrayList<>();
        int totalSize = profile.adList.size();

        // Ads are taken from the saved index onward until adCount is reached or the list ends, and
        // nextIndex advances once per ad. With 5 offers, index 3 and adCount 4, offers 3 and 4 are
        // delivered and the index becomes 5, so the next request wraps to 0. Offers are taken here
        // without an expiry check.
        int offerIndex = getOfferIndex();
        int nextIndex = offerIndex;
        if (offerIndex >= totalSize) {
            offerIndex = 0;
            nextIndex = 0;
        }
        for (int i = offerIndex; ads.size() < adCount && i < totalSize; i++) {
            AdAtheneInfo adlogic = profile.adList.get(i);
            AtheneNativeAd offerAd = new AtheneNativeAd(context, adlogic, getEventType(),
                    requestParams);
            offerAd.setExpireTime(expireTime);
            offerAd.setTimestamp(profile.timestamp);
            offerAd.setWeight(weight);
            offerAd.addExtra("ad_unit_id", requestParams.unitId);
            offerAd.addExtra("placement_id", requestParams.placementId);
            ads.add(offerAd);
            nextIndex++;
        }
        // The index is saved and the timeout cancelled before the listener is told the result.
        saveOfferIndex(nextIndex);
        handler.removeCallbacksAndMessages(null);
        if (ads.size() <= 0) {
            if (listener != null) {
                listener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                listener = null;
            }
            reportResult(0, NativeErrorCode.NETWORK_NO_FILL);
        } else {
            // The fill count reported is the number of ads actually built, which can be below
            // adCount when the list ends first.
            reportResult(ads.size(), NativeErrorCode.RESULT_0K);
            if (listener != null) {
                listener.onNativeAdLoaded(ads);
                listener = null;
            }
        }

    }

    /**
     * Fires on the handler after timeoutMillis. It fails the listener only if no result was
     * delivered yet, and it sets timedOut so later fill reports are rewritten.
     */
    private void onTimeout() {
        Log.d(TAG, "onTimeout");
        timedOut = true;
        if (listener != null) {
            listener.onNativeAdFailed(NativeErrorCode.NETWORK_TIMEOUT);
            listener = null;
        }
    }

    @Override
    protected void destroy() {
        Log.i(TAG, "destroy");
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    @Override
    protected boolean isSupport() {
        // Probes the library and Bolts classes by name. A ClassNotFoundException is caught and
        // reported as unsupported.
        try {
            Class<?> classProfile = Class.forName("org.dions.libathene.AdAtheneProfile");
            Class<?> classTask = Class.forName("bolts.Task");
            Log.d(TAG, "UnionNative support AdAtheneProfile class" + classProfile);
            Log.d(TAG, "UnionNative support blots class" + classTask);
            return classProfile != null && classTask != null;
        } catch (Exception e) {
            Log.e(TAG, "UnionNative not support", e);
        }
        return false;
    }

    /**
     * Event type used for reports, cached-ad keys and each ad's custom event type. AtheneNativeAd
     * runs its offer tracker only for ATHENE_OFFER.
     */
    protected CustomEventType getEventType() {
        return CustomEventType.ATHENE_OFFER;
    }

    /**
     * Static native ad built from one offer. It fills its fields from the offer's resources,
     * tracks impressions on one prepared view and handles clicks through NativeClickHandler.
     */
    public static class AtheneNativeAd extends StaticNativeAd {

        private static final String TAG = "AtheneStaticNativeAd";

        private Context context;
        private CustomEventType eventType;
        /**
         * Created only in bindInfo when the offer has resource items. Otherwise it stays null, and
         * impression and click tracking through it are skipped.
         */
        private UnionAdEventHandler offerTracker;
        private AdRequestParameters requestParams;
        private NativeClickHandler clickHandler;
        /**
         * Created lazily on the first prepare and reused afterwards, so it stays bound to the main
         * view of the first holder it saw.
         */
        private ImpressionTracker impressionTracker;

        AtheneNativeAd(Context context, AdAtheneInfo adAtheneInfo,
                CustomEventType eventType, AdRequestParameters requestParams) {
            this.context = context;
            this.requestParams = requestParams;
            this.clickHandler = new NativeClickHandler(context);
            this.eventType = eventType;
            // The ad id is set again in bindInfo when resources exist.
            setAdId(adAtheneInfo.getAdId());
            setRequestParameter(this.requestParams);
            bindInfo(adAtheneInfo);
        }

        @Override
        public void clear(@NonNull View view) {
            // Undoes what prepare attached to the view: impression tracking and the click
            // listener.
            super.clear(view);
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
            // Timers are cleared by session id and by a key made of the event type id followed by
            // the placement id. The ad is then removed from NativeAdCache by its track key.
            EventTimer.getInstance().clearAll(
                    requestParams.sessionId,
                    getCustomEventType().mId + requestParams.placementId);
            NativeAdCache.removeAd(getTrackKey());
        }

        @Override
        public void prepare(@NonNull final StaticNativeViewHolder staticNativeViewHolder) {
            super.prepare(staticNativeViewHolder);
            trackViews(staticNativeViewHolder);

            // Clearing before setting keeps a view that is prepared more than once from holding
            // stacked listeners.
            if (clickHandler != null && staticNativeViewHolder.mainView != null) {
                clickHandler.clearOnClickListener(staticNativeViewHolder.mainView);
                clickHandler.setOnClickListener(staticNativeViewHolder.mainView, this);
            }

        }

        private void trackViews(@NonNull StaticNativeViewHolder staticNativeViewHolder) {
            if (impressionTracker == null) {
                impressionTracker = new ImpressionTracker(staticNativeViewHolder.mainView);
            }
            // Only one view is registered for impressions, chosen in this order: media view, main
            // image view, title view, main view.
            if (staticNativeViewHolder.mediaView != null) {
                impressionTracker.addView(staticNativeViewHolder.mediaView, this);
            } else if (staticNativeViewHolder.mainImageView != null) {
                impressionTracker.addView(staticNativeViewHolder.mainImageView, this);
            } else if (staticNativeViewHolder.titleView != null) {
                impressionTracker.addView(staticNativeViewHolder.titleView, this);
            } else if (staticNativeViewHolder.mainView != null) {
                impressionTracker.addView(staticNativeViewHolder.mainView, this);
            }
            // Any media view is emptied and given a full-size CENTER_CROP ImageView that shows the
            // main image, if one exists.
            if (staticNativeViewHolder.mediaView != null) {
                staticNativeViewHolder.mediaView.removeAllViews();
                ImageView imageView = new ImageView(staticNativeViewHolder.mediaView.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                staticNativeViewHolder.mediaView.addView(imageView);

                if (getMainImage() != null) {
                    NativeImageHelper.loadImageView(getMainImage(), imageView);
                }
            }
        }

        @Override
        public void prepare(@NonNull StaticNativeViewHolder staticNativeViewHolder,
                List<View> clickViewList) {
            super.prepare(staticNativeViewHolder, clickViewList);
            trackViews(staticNativeViewHolder);
            // A non-empty click list replaces the main view as the click target. The main view's
            // old listener is cleared in either case, and nothing is wired when the main view is
            // null.
            if (clickHandler != null && staticNativeViewHolder.mainView != null) {
                clickHandler.clearOnClickListener(staticNativeViewHolder.mainView);
                if (clickViewList != null && clickViewList.size() > 0) {
                    clickHandler.setOnClickListener(clickViewList, this);
                } else {
                    clickHandler.setOnClickListener(staticNativeViewHolder.mainView, this);
                }
            }
        }

        private void bindInfo(AdAtheneInfo actionInfo) {
            setCustomEventType(eventType);
            List<AdResourcesInfo> resourcesInfolist = actionInfo.getResourcesItems();
            // Only the first resource item and its first banner are used. Without resource items,
            // the ad keeps just its id and event type.
            if (resourcesInfolist != null && resourcesInfolist.size() > 0) {
                AdResourcesInfo resourcesInfo = resourcesInfolist.get(0);
                setTitle(resourcesInfo.getTitle());
                setText(resourcesInfo.getDescription());
                setCallToAction(resourcesInfo.getCalltoAction());
                setAdId(actionInfo.getAdId());
                List<AdResourcesInfo.AdMaterialItemInfo> bannerList = resourcesInfo.getBannerItemInfo();
                if (bannerList != null && bannerList.size() > 0) {
                    AdResourcesInfo.AdMaterialItemInfo banner = bannerList.get(0);
                    setMainImage(new NativeImage(banner.getContent()));
                }
                // The icon is set even when the offer has no icon URL.
                setIconImage(new NativeImage(resourcesInfo.getIconUrl()));

                addExtra("athene_package_name", actionInfo.getPackageName());
                addExtra("athene_download_url", actionInfo.getDownloadUrl());
                addExtra("athene_ad_id", actionInfo.getAdId());
                addExtra("athene_click_url", actionInfo.getClickUrl());
                addExtra("athene_sourceType", actionInfo.getSourceType());
                addExtra("athene_content_type", actionInfo.getContentType());
                addExtra("athene_ad_description", resourcesInfo.getDescription());
                // Redirect timeout of 20 seconds, stored in milliseconds.
                addExtra("athene_redirect_time_out", 20 * 1000);
                addExtra("athene_ad_tags", actionInfo.getTags());
                List<String> impressionTrackings = actionInfo.getImpressionTacking();
                if (impressionTrackings != null && impressionTrackings.size() > 0) {
                    // A single tracking URL is stored as a string under one key, and several are
                    // stored as a String array under the matching _array key. Click trackings
                    // follow the same rule.
                    if (impressionTrackings.size() == 1) {
                        addExtra("athene_impression_url",
                                impressionTrackings.get(0));
                    } else {
                        String[] impressionUrls = new String[impressionTrackings.size()];
                        for (int i = 0; i < impressionTrackings.size(); i++) {
                            impressionUrls[i] = impressionTrackings.get(i);
                        }
                        addExtra("athene_impression_url_array", impressionUrls);
                    }
                }
                List<String> clickTrackings = actionInfo.getClickTracking();
                if (clickTrackings != null && clickTrackings.size() > 0) {
                    if (clickTrackings.size() == 1) {
                        addExtra("athene_clickTracking", clickTrackings.get(0));
                    } else {
                        String[] urls = new String[clickTrackings.size()];
                        for (int i = 0; i < clickTrackings.size(); i++) {
                            urls[i] = clickTrackings.get(i);
                        }
                        addExtra("athene_clickTracking_array", urls);
                    }
                }
                // Constructed only after all extras have been added to this ad.
                offerTracker = new UnionAdEventHandler(context, this);
            }
        }

        @Override
        public void recordImpression(@NonNull View view) {
            Log.d(TAG, "recordImpression");
            // The listener notification comes first. Offer tracking then runs only for
            // ATHENE_OFFER ads that have a tracker, while an AdRequestEvent is queued for every
            // impression.
            notifyAdImpressed();
            if (eventType == CustomEventType.ATHENE_OFFER) {
                if (offerTracker != null) {
                    offerTracker.trackImpression();
                }
            }
            ReportQueue.add(context,
                    new AdRequestEvent(getTrackKey()).withRequestInfo(requestParams,
                            getCustomEventType().mId, getAdId())
                            .withStyle("0"));
        }

        @Override
        public void handleClick(@NonNull View view) {
            Log.d(TAG, "handleClick");
            // No report is queued here; recordClick is the method that queues the AdShowEvent.
            notifyAdClicked();
            if (eventType == CustomEventType.ATHENE_OFFER) {
                if (offerTracker != null) {
                    offerTracker.trackClick();
                }
            }
        }

        @Override
        public void recordClick() {
            // The superclass handling runs before the AdShowEvent for this ad is queued.
            super.recordClick();
            ReportQueue.add(context, new AdShowEvent(getTrackKey())
                    .withAdInfo(requestParams, getAdId(), getCustomEventType().mId)
                    .withAd(this).withStyle("0"));
        }


    }


}
