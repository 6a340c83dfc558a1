/*
 * Adapts com.facebook.ads native ads to the CustomEventNative contract. requestAd reads
 * AdRequestParameters, a weight and an expire time from the server extras, then builds and starts
 * either a SingleAdLoader (one NativeAd) or a MultiAdLoader (a NativeAdsManager batch, used when
 * adCount exceeds 1). Each loader tells the listener the outcome at most once, whether that comes
 * from a load, an SDK error or its own Handler timeout, and queues fill events to ReportQueue.
 * Loaded ads are wrapped in FacebookStaticAd, which copies SDK fields, wires views and impression
 * tracking, applies an optional shrunken click area and a timed click barrier, and reports
 * impressions and clicks. destroy releases the active loader.
 */
package org.galvalor.stark.nativeads.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.facebook.ads.internal.protocol.AdErrorType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.galvalor.stark.bodensee.ReportQueue;
import org.galvalor.stark.bodensee.EventLogger;
import org.galvalor.stark.bodensee.NativeAdCache;
import org.galvalor.stark.bodensee.EventTimer;
import org.galvalor.stark.bodensee.report.AdFailEvent;
import org.galvalor.stark.bodensee.report.AdFillEvent;
import org.galvalor.stark.bodensee.report.AdRequestEvent;
import org.galvalor.stark.bodensee.report.AdShowEvent;
import org.galvalor.stark.nativeads.CustomEventNative;
import org.galvalor.stark.nativeads.CustomEventType;
import org.galvalor.stark.nativeads.NativeErrorCode;
import org.galvalor.stark.nativeads.NativeImage;
import org.galvalor.stark.nativeads.NativeImageBridge;
import org.galvalor.stark.nativeads.NativeImageHelper;
import org.galvalor.stark.nativeads.StaticNativeAd;
import org.galvalor.stark.nativeads.StaticNativeViewHolder;
import org.galvalor.stark.nativeads.impression.ImpressionTracker;
import org.galvalor.stark.nativeads.AdRequestParameters;

public class FacebookNative extends CustomEventNative {
    /**
     * Loader started by the latest requestAd, held so that destroy can release it.
     */
    private AdLoader2 loader = null;

    @Override
    protected CustomEventNative loadNativeAd(final
                                       @NonNull Context context,
                                       @NonNull CustomEventNativeListener customEventNativeListener,
                                       Map map,
                                       Map localExtras) {
        // The raw maps are passed on as they are; requestAd expects String keys in both.
        return requestAd(context, customEventNativeListener, map, localExtras);
    }

    protected FacebookNative requestAd(final
                                       @NonNull Context context,
                                       @NonNull CustomEventNativeListener customEventNativeListener,
                                       Map<String, Object> serverExtras,
                                       Map<String,String> localExtras) {
        Log.d("Stark.FB.FacebookNative", "Try load fb native");
        // The key must be spelled "request_paramters" exactly as the caller stores it. A missing
        // key, or a null or blank placementId, fails at once with NETWORK_INVALID_PARAMETER before
        // any SDK call.
        if (serverExtras.containsKey("request_paramters")) {
            AdRequestParameters requestParams = (AdRequestParameters) serverExtras.get("request_paramters");
            if (requestParams != null && !TextUtils.isEmpty(requestParams.placementId)) {
                int adCount = requestParams.adCount;
                // Both extras are unboxed, so each must be present as a Float and a Long. A
                // missing entry throws NullPointerException and a wrong type throws
                // ClassCastException.
                float weight = (Float) serverExtras.get("network_weight");
                long expireTime = (Long) serverExtras.get("key_native_expire_time");
                Log.d("Stark.FB.FacebookNative", "adCount = " + adCount);
                Log.d("Stark.FB.FacebookNative", "weight = " + weight);
                Log.d("Stark.FB.FacebookNative", "expireTime = " + expireTime);

                // An adCount of 2 or more uses the batch NativeAdsManager. A count of 1, 0 or a
                // negative number goes to the single-ad loader.
                if (adCount > 1) {
                    loader = new MultiAdLoader(context, requestParams, weight, expireTime, customEventNativeListener);
                } else {
                    loader = new SingleAdLoader(context, requestParams, weight, expireTime, customEventNativeListener);
                }
                loader.start();
            } else {
                customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_PARAMETER);
            }
        } else {
            Log.d("Stark.FB.FacebookNative", "Invalid parameter ");
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_PARAMETER);
        }
        // Returns this on every path, failures included, so the caller always holds an instance it
        // can later destroy.
        return this;
    }

    @Override
    protected boolean isSupport() {
        try {
            // Class.forName throws instead of returning null when the SDK class is absent, so the
            // catch turns a missing library into false.
            Class cls = Class.forName("com.facebook.ads.NativeAd");
            Log.d("Stark.FB.FacebookNative", "FacebookNative Support Class" + cls);
            if (cls != null) {
                return true;
            }
        } catch (Exception e) {
            Log.e("Stark.FB.FacebookNative", "FacebookNative not support", e);
        }
        return false;
    }

    @Override
    protected void destroy() {
        Log.d("Stark.FB.FacebookNative", "destroy");
        // Nulling the loader makes repeated destroy calls do nothing.
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }

    /**
     * Listens to a single NativeAd. The listener field works as a once-only latch: every success,
     * failure and timeout path calls it only when it is non-null and nulls it right after. The
     * caller therefore hears one outcome even if the SDK answers after the timeout.
     */
    static class SingleAdLoader extends AbstractAdListener implements AdLoader2{
        private Context context;
        private float weight;
        private NativeAd nativeAd;
        private boolean preloadIcon;
        private boolean preloadMain;
        private CustomEventNativeListener listener;
        private long expireTime;
        private AdRequestParameters requestParams;

        /**
         * Set by onTimeout. Fill reports made after that are marked NETWORK_TIMEOUT, and the real
         * code is sent as the message.
         */
        private boolean timedOut;
        /**
         * Created on the constructing thread, so it posts to that thread's Looper; constructing it
         * on a thread without a Looper throws.
         */
        private Handler timeoutHandler = new Handler();
        /**
         * The constructor replaces this value with requestParams.timeout.
         */
        private long timeoutMillis = 15 * 1000;

        public SingleAdLoader(@NonNull Context context,
                              @NonNull AdRequestParameters requestParams,
                              @NonNull float weight,
                              @NonNull long expireTime,
                              @NonNull CustomEventNativeListener customEventNativeListener) {
            this.context = context;
            this.requestParams = requestParams;
            this.weight = weight;
            // The NativeAd is created here, but loadAd runs only in start.
            this.nativeAd = new NativeAd(this.context, requestParams.placementId);
            this.preloadIcon = requestParams.prepareIcon;
            this.preloadMain = requestParams.prepareBanner;
            // The timeout is taken from the request in milliseconds, because it goes straight to
            // postDelayed.
            this.timeoutMillis = requestParams.timeout;
            this.listener = customEventNativeListener;
            this.expireTime = expireTime;
        }

        @Override
        public void start() {
            Log.d("Stark.FB.SingleLoader", "start load facebook ad");
            // The request event is logged before loadAd so it comes before any fill report. The
            // listener is set before loading so no SDK callback arrives without it.
            EventLogger.reportAdEvent(context, requestParams, CustomEventType.FACEBOOK_NATIVE.mId);
            this.nativeAd.setAdListener(this);
            this.nativeAd.loadAd();
            // The timer starts after loadAd and covers both the SDK load and any image
            // pre-caching, because it is cancelled only in their callbacks.
            startTimeout();
        }

        private void reportError(int fillCount, NativeErrorCode errorCode) {
            reportResult(fillCount, errorCode, null);
        }

        /**
         * Queues one AdFillEvent per load attempt. Example: if the timer fired and the SDK then
         * returns an ad, RESULT_0K becomes NETWORK_TIMEOUT with RESULT_0K.code as the message, and
         * the ad is still cached and its track key reported.
         */
        private void reportResult(int fillCount, NativeErrorCode errorCode, FacebookStaticAd facebookStaticAd) {
            String message = null;
            if (timedOut) {
                message = errorCode.code;
                errorCode = NativeErrorCode.NETWORK_TIMEOUT;
            }

            // Errors carry no ad, so their event has an empty track key.
            String trackKey = "";
            if (facebookStaticAd != null) {
                trackKey = facebookStaticAd.getTrackKey();
                // A filled ad goes into NativeAdCache before the event is queued, even when the
                // listener was already told about a timeout.
                NativeAdCache.cacheAd(facebookStaticAd);
            }
            ReportQueue.add(context, new AdFillEvent(trackKey)
                    .withFillInfo(requestParams, CustomEventType.FACEBOOK_NATIVE.mId, errorCode, message)
                    .withFillCount(fillCount)
                    .withStyle("0"));
        }

        @Override
        public void release() {
            Log.d("Stark.FB.SingleLoader", "destroy");
            // The listener is detached before destroy so this loader stops getting callbacks.
            // Clearing the handler keeps a pending timeout from firing after release.
            if (nativeAd != null) {
                nativeAd.setAdListener(null);
                nativeAd.destroy();
                nativeAd = null;
            }
            listener = null;
            timeoutHandler.removeCallbacksAndMessages(null);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            Log.d("Stark.FB.SingleLoader", "onError message = " + adError.getErrorMessage()+ "__errorCode = " + adError.getErrorCode());
            // The timer is stopped first so the timeout cannot report as well.
            timeoutHandler.removeCallbacksAndMessages(null);

            NativeErrorCode errorCode;
            // ERROR_MESSAGE from the SDK's protocol codes is treated as no fill, along with
            // NO_FILL. Here NETWORK_ERROR maps to INTERNAL_ERROR, whereas MultiAdLoader maps it to
            // CONNECTION_ERROR. Unknown codes become UNSPECIFIED.
            if (adError == null) {
                errorCode = NativeErrorCode.UNSPECIFIED;
            } else if (adError.getErrorCode() == AdError.NO_FILL.getErrorCode() || adError.getErrorCode() == AdErrorType.ERROR_MESSAGE.getErrorCode()) {
                errorCode = NativeErrorCode.NETWORK_NO_FILL;
            } else if (adError.getErrorCode() == AdError.INTERNAL_ERROR.getErrorCode()) {
                errorCode = NativeErrorCode.INTERNAL_ERROR;
            } else if (adError.getErrorCode() == AdError.NETWORK_ERROR.getErrorCode()) {
                errorCode = NativeErrorCode.INTERNAL_ERROR;
            } else if (adError.getErrorCode() == AdError.SERVER_ERROR.getErrorCode()) {
                errorCode = NativeErrorCode.SERVER_ERROR;
            } else if (adError.getErrorCode() == AdError.LOAD_TOO_FREQUENTLY.getErrorCode()) {
                errorCode = NativeErrorCode.LOAD_TOO_FREQUENTLY;
            } else if (adError.getErrorCode() == AdError.MISSING_PROPERTIES.getErrorCode()) {
                errorCode = NativeErrorCode.NETWORK_INVALID_PARAMETER;
            } else {
                errorCode = NativeErrorCode.UNSPECIFIED;
            }
            Log.d("Stark.FB.SingleLoader", "onError errorCode = " + errorCode);

            // A fill count of 0 with no ad. The failure is reported whether or not the listener is
            // still waiting.
            reportError(0, errorCode);

            if (listener != null) {
                listener.onNativeAdFailed(errorCode);
                listener = null;
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Log.d("Stark.FB.SingleLoader", "onAdLoaded = " + ad);
            // The callback must be for this loader's own NativeAd and the ad must really be
            // loaded. Anything else is sent to onError as INTERNAL_ERROR.
            if (nativeAd.equals(ad) && nativeAd.isAdLoaded()) {
                final FacebookStaticAd facebookStaticAd = new FacebookStaticAd(context, nativeAd, requestParams);
                final ArrayList loadedAds = new ArrayList<>();

                facebookStaticAd.setWeight(weight);
                // Only a positive expireTime overrides the 45-minute default that FacebookStaticAd
                // sets during construction.
                if (expireTime > 0) {
                    facebookStaticAd.setExpireTime(expireTime);
                }

                loadedAds.add(facebookStaticAd);
                // The fill is reported before image pre-caching, so it counts as filled even if
                // the images fail later.
                reportResult(1, NativeErrorCode.RESULT_0K, facebookStaticAd);
                // Images are pre-cached only when the request is not a single request and asks for
                // an icon or a banner; otherwise the ad is delivered at once.
                if (!requestParams.isSingleRequest() && (preloadIcon || preloadMain)) {
                    String iconUrl = null;
                    if (facebookStaticAd.getIconImage() != null) {
                        iconUrl = facebookStaticAd.getIconImage().getUrl();
                    }
                    String coverUrl = null;
                    if (facebookStaticAd.getMainImage() != null) {
                        coverUrl = facebookStaticAd.getMainImage().getUrl();
                    }

                    // Final copies for use inside the anonymous listener below.
                    final String finalCoverUrl = coverUrl;
                    final String finalIconUrl = iconUrl;

                    List<String> images = new ArrayList<String>();
                    // The cover goes into the list first, then the icon. Each is added only if it
                    // was requested and its URL is non-empty.
                    if (preloadMain && !TextUtils.isEmpty(coverUrl)) {
                        images.add(coverUrl);
                    }
                    if (preloadIcon && !TextUtils.isEmpty(iconUrl)) {
                        images.add(iconUrl);
                    }

                    if (!images.isEmpty()) {
                        NativeImageHelper.preCacheImages(context, images, new NativeImageBridge.ImageBridgeListener() {
                            @Override
                            public void onImagesCached(ArrayList<NativeImage> nativeImages) {
                                // The image result ends the wait, so the timeout is cancelled here
                                // as well.
                                timeoutHandler.removeCallbacksAndMessages(null);
                                if (nativeImages != null && !nativeImages.isEmpty()) {
                                    int count = nativeImages.size();
                                    for (int i = 0; i < count; i++) {
                                        final NativeImage image = nativeImages.get(i);
                                        if (image != null) {
                                            // Cached images are matched back to the ad by URL. If
                                            // the cover and the icon share one URL, the image goes
                                            // to the main image only.
                                            if (!TextUtils.isEmpty(finalCoverUrl) && finalCoverUrl.equals(image.getUrl())) {
                                                facebookStaticAd.setMainImage(image);
                                            } else if (!TextUtils.isEmpty(finalIconUrl) && finalIconUrl.equals(image.getUrl())) {
                                                facebookStaticAd.setIconImage(image);
                                            }
                                        }
                                    }

                                    if (listener != null) {
                                        listener.onNativeAdLoaded(loadedAds);
                                        listener = null;
                                    }

                                    // On success an AdFailEvent is still queued, with RESULT_0K as
                                    // its code.
                                    ReportQueue.add(context, new AdFailEvent(facebookStaticAd.getTrackKey())
                                            .withFailInfo(requestParams, CustomEventType.FACEBOOK_NATIVE.mId, facebookStaticAd.getAdId(), NativeErrorCode.RESULT_0K)
                                            .withStyle("0"));

                                } else {
                                    // A null or empty result is handled as IMAGE_DOWNLOAD_FAILURE
                                    // through the failure callback.
                                    onImagesFailedToCache(NativeErrorCode.IMAGE_DOWNLOAD_FAILURE);
                                }
                            }

                            @Override
                            public void onImagesFailedToCache(NativeErrorCode nativeErrorCode) {
                                timeoutHandler.removeCallbacksAndMessages(null);
                                // An ad that loaded but lost its images is reported to the
                                // listener as failed, although its fill was already reported and
                                // the ad cached.
                                if (listener != null) {
                                    listener.onNativeAdFailed(nativeErrorCode);
                                    listener = null;
                                }

                                ReportQueue.add(context, new AdFailEvent(facebookStaticAd.getTrackKey())
                                        .withFailInfo(requestParams, CustomEventType.FACEBOOK_NATIVE.mId, facebookStaticAd.getAdId(), nativeErrorCode)
                                        .withStyle("0"));
                            }
                        });

                    } else {
                        // Preloading was requested but no requested URL exists, so the ad is
                        // delivered without images.
                        timeoutHandler.removeCallbacksAndMessages(null);
                        if (listener != null) {
                            listener.onNativeAdLoaded(loadedAds);
                            listener = null;
                        }
                    }
                } else {
                    timeoutHandler.removeCallbacksAndMessages(null);
                    if (listener != null) {
                        listener.onNativeAdLoaded(loadedAds);
                        listener = null;
                    }
                }
            } else {
                // AdError.INTERNAL_ERROR is a non-null constant, so onError maps it to
                // NativeErrorCode.INTERNAL_ERROR.
                onError(ad, AdError.INTERNAL_ERROR);
            }
        }

        private void startTimeout() {
            Log.d("Stark.FB.SingleLoader", "timeout Duration = " + timeoutMillis);
            // Clearing first keeps at most one pending timeout per loader.
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onTimeout();
                }
            }, timeoutMillis);
        }

        private void onTimeout() {
            Log.d("Stark.FB.SingleLoader", "onTimeout");
            // onTimeout leaves the SDK request running. Later callbacks still run and report
            // fills, but they find the listener null.
            timedOut = true;
            if (listener != null) {
                listener.onNativeAdFailed(NativeErrorCode.NETWORK_TIMEOUT);
                listener = null;
            }
        }
    }

    /**
     * Loads several ads in one NativeAdsManager batch. It follows the same once-only listener and
     * timeout rules as SingleAdLoader but never pre-caches images.
     */
    static class MultiAdLoader implements NativeAdsManager.Listener, AdLoader2{
        private Context context;
        private float weight;
        private NativeAdsManager adsManager;
        private CustomEventNativeListener listener;
        private long expireTime;
        private AdRequestParameters requestParams;

        private boolean timedOut;
        private Handler timeoutHandler = new Handler();
        private long timeoutMillis = 15 * 1000;

        public MultiAdLoader(@NonNull Context context,
                             @NonNull AdRequestParameters requestParams,
                             @NonNull float weight,
                             @NonNull long expireTime,
                             @NonNull CustomEventNativeListener customEventNativeListener) {
            this.context = context;
            this.requestParams = requestParams;
            this.weight = weight;
            // requestParams.adCount is passed as the number of ads the manager should request.
            this.adsManager = new NativeAdsManager(this.context, requestParams.placementId, requestParams.adCount);
            this.timeoutMillis = requestParams.timeout;
            this.listener = customEventNativeListener;
            this.expireTime = expireTime;
        }

        @Override
        public void start() {
            Log.d("Stark.FB.FacebookNative", "start load facebook ad");
            // After release adsManager is null, so start does nothing.
            if (adsManager != null) {
                EventLogger.reportAdEvent(context, requestParams, CustomEventType.FACEBOOK_NATIVE.mId);
                adsManager.setListener(this);
                adsManager.loadAds();
                startTimeout();
            }
        }

        @Override
        public void release() {
            Log.d("Stark.FB.FacebookNative", "destroy");
            if (adsManager != null) {
                adsManager.setListener(null);
                // Auto refresh is turned off for the released manager. Ads already handed out are
                // not destroyed here.
                adsManager.disableAutoRefresh();
                adsManager = null;
            }
            listener = null;
            timeoutHandler.removeCallbacksAndMessages(null);
        }

        /**
         * Used for both outcomes; with RESULT_0K it records the success fill count. The
         * AdFillEvent has no track key because one event covers the whole batch.
         */
        private void reportError(int fillCount, NativeErrorCode errorCode) {
            String message = null;
            if (timedOut) {
                message = errorCode.code;
                errorCode = NativeErrorCode.NETWORK_TIMEOUT;
            }

            ReportQueue.add(context, new AdFillEvent()
                    .withFillInfo(requestParams, CustomEventType.FACEBOOK_NATIVE.mId, errorCode, message)
                    .withFillCount(fillCount)
                    .withStyle("0"));
        }

        @Override
        public void onAdsLoaded() {
            Log.d("Stark.FB.FacebookNative", "onAdsLoaded");
            timeoutHandler.removeCallbacksAndMessages(null);
            // A callback that arrives after release is ignored.
            if (adsManager == null) {
                return;
            }

            NativeAdsManager manager = adsManager;
            // Example: three unique ads lead to three nextNativeAd calls. A null return is
            // skipped, so loadedAds and the reported fill count can be smaller than adCount.
            int adCount = manager.getUniqueNativeAdCount();
            if (adCount > 0) {
                final ArrayList loadedAds = new ArrayList<>();

                NativeAd ad;
                for (int index = 0; index < adCount; index++) {
                    ad = manager.nextNativeAd();
                    if (ad != null) {
                        FacebookStaticAd facebookStaticAd = new FacebookStaticAd(context, ad, requestParams);
                        facebookStaticAd.setWeight(weight);
                        if (expireTime > 0) {
                            facebookStaticAd.setExpireTime(expireTime);
                        }
                        loadedAds.add(facebookStaticAd);
                    }
                }
                // Despite its name, reportError here queues the success fill, counting only the
                // non-null ads.
                reportError(loadedAds.size(), NativeErrorCode.RESULT_0K);

                if (listener != null) {
                    listener.onNativeAdLoaded(loadedAds);
                    listener = null;
                }

            } else {
                // Zero unique ads are reported as NO_FILL through the regular error path.
                onAdError(AdError.NO_FILL);
            }
        }

        @Override
        public void onAdError(AdError adError) {
            Log.d("Stark.FB.FacebookNative", "onError = " + adError.getErrorMessage());
            timeoutHandler.removeCallbacksAndMessages(null);

            NativeErrorCode errorCode;
            // Same mapping as SingleAdLoader.onError, except that NETWORK_ERROR becomes
            // CONNECTION_ERROR.
            if (adError == null) {
                errorCode = NativeErrorCode.UNSPECIFIED;
            } else if (adError.getErrorCode() == AdError.NO_FILL.getErrorCode() || adError.getErrorCode() == AdErrorType.ERROR_MESSAGE.getErrorCode()) {
                errorCode = NativeErrorCode.NETWORK_NO_FILL;
            } else if (adError.getErrorCode() == AdError.INTERNAL_ERROR.getErrorCode()) {
                errorCode = NativeErrorCode.INTERNAL_ERROR;
            } else if (adError.getErrorCode() == AdError.NETWORK_ERROR.getErrorCode()) {
                errorCode = NativeErrorCode.CONNECTION_ERROR;
            } else if (adError.getErrorCode() == AdError.SERVER_ERROR.getErrorCode()) {
                errorCode = NativeErrorCode.SERVER_ERROR;
            } else if (adError.getErrorCode() == AdError.LOAD_TOO_FREQUENTLY.getErrorCode()) {
                errorCode = NativeErrorCode.LOAD_TOO_FREQUENTLY;
            } else if (adError.getErrorCode() == AdError.MISSING_PROPERTIES.getErrorCode()) {
                errorCode = NativeErrorCode.NETWORK_INVALID_PARAMETER;
            } else {
                errorCode = NativeErrorCode.UNSPECIFIED;
            }

            reportError(0, errorCode);

            if (listener != null) {
                listener.onNativeAdFailed(errorCode);
                listener = null;
            }
        }

        private void startTimeout() {
            Log.d("Stark.FB.FacebookNative", "timeout Duration = " + timeoutMillis);
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onTimeout();
                }
            }, timeoutMillis);
        }

        private void onTimeout() {
            Log.d("Stark.FB.FacebookNative", "onTimeout");
            timedOut = true;
            if (listener != null) {
                listener.onNativeAdFailed(NativeErrorCode.NETWORK_TIMEOUT);
                listener = null;
            }
        }
    }

    /**
     * Wraps one NativeAd as a StaticNativeAd that outlives its loader. It is cached by track key,
     * prepared against view holders, cleared when its view is recycled and finally destroyed,
     * which also removes it from NativeAdCache.
     */
    public static class FacebookStaticAd extends StaticNativeAd {
        private ImpressionTracker impressionTracker;
        private NativeAd nativeAd;
        private Context context;
        private View mainView;
        private AdRequestParameters requestParams;
        /**
         * Start time of the current barrier, used only in the log line when the barrier is
         * removed.
         */
        private long barrierTime;
        /**
         * How many milliseconds the barrier stays up; 0 means no barrier is placed.
         */
        private long clickDelayTime;
        /**
         * Fraction of the main view's width and height that accepts clicks. Only values strictly
         * between 0 and 1 take effect.
         */
        private double clickScale;
        private Handler barrierHandler = new Handler();
        private View barrierView;

        public FacebookStaticAd(Context context, NativeAd nativeAd, AdRequestParameters requestParams) {
            this.context = context;
            this.nativeAd = nativeAd;
            this.requestParams = requestParams;

            this.clickScale = requestParams.clickScale;
            // The per-network delay is looked up under the FACEBOOK_NATIVE key. When it is absent,
            // clickDelayTime stays 0 and no barrier is put up.
            if (requestParams.clickDelayTimeMap != null && requestParams.clickDelayTimeMap.containsKey(CustomEventType.FACEBOOK_NATIVE.mKey)) {
                this.clickDelayTime = requestParams.clickDelayTimeMap.get(CustomEventType.FACEBOOK_NATIVE.mKey).longValue();
            }
            // populateFields runs before setContentObject. Loaders may afterwards override the
            // expire time it sets.
            populateFields();
            setContentObject(nativeAd);
        }

        private void populateFields() {
            NativeAd.Image coverImage;
            NativeAd.Image iconImage;

            // Replaces the NativeAd's listener with one that forwards only clicks and impressions.
            // From here on, load and error callbacks from this NativeAd are ignored.
            this.nativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(final Ad ad, final AdError error) {
                }

                @Override
                public void onAdLoaded(final Ad ad) {
                }

                @Override
                public void onAdClicked(final Ad ad) {
                    Log.d("Stark.FB.FacebookNative", "AdListener onAdClicked");
                    notifyAdClicked();
                }

                @Override
                public void onLoggingImpression(final Ad ad) {
                    Log.d("Stark.FB.FacebookNative", "AdListener onLoggingImpression");
                    notifyAdImpressed();
                }
            });

            setCustomEventType(CustomEventType.FACEBOOK_NATIVE);
            setTitle(this.nativeAd.getAdTitle());
            setText(this.nativeAd.getAdBody());
            setTimestamp(System.currentTimeMillis());
            // The default lifetime is 45 minutes, that is 2,700,000 ms. Loaders overwrite it when
            // a positive expire time was configured.
            setExpireTime(45L * 60L * 1000L);
            setAdId(nativeAd.getId());
            setRequestParameter(this.requestParams);

            setStarRating(toStarRating(this.nativeAd.getAdStarRating()));

            // A missing image becomes an empty NativeImage rather than null, so getMainImage and
            // getIconImage always return an object.
            coverImage = this.nativeAd.getAdCoverImage();
            if (coverImage != null) {
                setMainImage(new NativeImage(coverImage.getUrl()));
            } else {
                setMainImage(new NativeImage());
            }

            iconImage = this.nativeAd.getAdIcon();
            if (iconImage != null) {
                setIconImage(new NativeImage(iconImage.getUrl()));
            } else {
                setIconImage(new NativeImage());
            }

            setCallToAction(this.nativeAd.getAdCallToAction());
            // The social context string is kept as an extra under socialContextForAd.
            addExtra("socialContextForAd", this.nativeAd.getAdSocialContext());
        }

        /**
         * Rescales the rating to 5 points: 8 on a scale of 10 gives 8 × 5 / 10 = 4.0. A null
         * rating stays null.
         */
        private Double toStarRating(NativeAd.Rating rating) {
            if (rating == null)
                return null;
            return rating.getValue() * 5.0 / rating.getScale();
        }

        @Override
        public void recordImpression(@NonNull final View mainView) {
            Log.d("Stark.FB.FacebookNative", "AdListener recordImpression");

            // Queues an AdRequestEvent with the track key and the SDK ad id, then notifies the
            // impression. The SDK's onLoggingImpression callback also calls notifyAdImpressed.
            ReportQueue.add(context, new AdRequestEvent(getTrackKey())
                    .withRequestInfo(requestParams, CustomEventType.FACEBOOK_NATIVE.mId, nativeAd.getId())
                    .withStyle("0"));
            notifyAdImpressed();
        }

        @Override
        public void recordClick() {
            // A click queues an AdShowEvent that carries this ad. It does not call
            // notifyAdClicked; that call comes from the SDK's onAdClicked.
            ReportQueue.add(context, new AdShowEvent(getTrackKey())
                    .withAdInfo(requestParams, nativeAd.getId(), CustomEventType.FACEBOOK_NATIVE.mId)
                    .withAd(this)
                    .withStyle("0"));
        }

        @Override
        public void prepare(@NonNull StaticNativeViewHolder nativeViewHolder) {
            super.prepare(nativeViewHolder);
            Log.d("Stark.FB.FacebookNative", "prepare");
            // This overload takes the clickable views from the holder itself.
            attachViews(nativeViewHolder, nativeViewHolder.getViewList());
        }

        // Returns false when the touch lies inside the centered area scaled by clickScale
        private boolean isOutsideClickArea(View clickView, float rawX, float rawY, double clickScale){
            try{
                int[] inLocation = new int[2];
                clickView.getLocationOnScreen(inLocation);
                int left = inLocation[0];
                int top = inLocation[1];
                // Measured sizes are used, so an unmeasured view gives a zero-size box.
                int right = left + clickView.getMeasuredWidth();
                int bottom = top + clickView.getMeasuredHeight();

                // Example: a 200×100 view at screen (0,0) with clickScale 0.5 keeps the box x
                // 50–150, y 25–75. A touch at (100,50) returns false; a touch at (10,10) returns
                // true.
                int areaWidth = right - left;
                int areaHeight = bottom - top;
                int cutWidth = (int) (areaWidth * clickScale);
                int cutHeight = (int) (areaHeight * clickScale);
                left += (areaWidth - cutWidth) / 2;
                right -= (areaWidth - cutWidth) / 2;
                top += (areaHeight - cutHeight) / 2;
                bottom -= (areaHeight - cutHeight) /2;

                if (rawY >= top && rawY <= bottom && rawX >= left && rawX <= right){
                    return false;
                }
            } catch (Exception exception) {
                // A failure while locating or measuring the view counts as outside.
                exception.printStackTrace();
            }
            return true;
        }

        private void registerInteraction(@NonNull final StaticNativeViewHolder holder, List<View> clickableViews) {
            Log.d("Stark.FB.FacebookNative", "mClickViewScale == " + clickScale);
            // The filter is installed only when 0 < clickScale < 1, and it checks only ACTION_UP;
            // every other action returns false.
            if (clickScale < 1.0 && clickScale > 0.0 && nativeAd != null){
                nativeAd.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() != MotionEvent.ACTION_UP ) return false;

                        // The area is measured on holder.mainView, not on the view that received
                        // the touch.
                        return isOutsideClickArea(holder.mainView, motionEvent.getRawX(), motionEvent.getRawY(), clickScale);
                    }
                });
            }

            if (nativeAd != null) {
                // With a non-empty list, only those views are passed to
                // registerViewForInteraction; otherwise the whole main view is passed.
                if (clickableViews != null && clickableViews.size() > 0) {
                    nativeAd.registerViewForInteraction(holder.mainView, clickableViews);
                } else {
                    nativeAd.registerViewForInteraction(holder.mainView);
                }
            }
        }

        private void attachViews(@NonNull final StaticNativeViewHolder nativeViewHolder, List<View> clickableViews) {
            this.mainView = nativeViewHolder.mainView;
            // The barrier is placed before the SDK views are added and registered.
            startBarrier();
            // MediaView
            if (nativeViewHolder.mediaView != null) {
                // Previous content is removed, so a recycled holder that is prepared again shows
                // one MediaView bound to this ad.
                nativeViewHolder.mediaView.removeAllViews();
                MediaView mediaView = new MediaView(context);
                mediaView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mediaView.setNativeAd(nativeAd);
                nativeViewHolder.mediaView.addView(mediaView);
            }

            // AdChoiceViewGroup
            if (nativeViewHolder.adChoiceViewGroup != null && nativeViewHolder.adChoiceViewGroup instanceof FrameLayout) {
                // AdChoices is added only to a FrameLayout, which makes the cast of its layout
                // params to FrameLayout.LayoutParams valid. The RIGHT gravity takes effect through
                // the requestLayout call.
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                nativeViewHolder.adChoiceViewGroup.removeAllViews();
                nativeViewHolder.adChoiceViewGroup.addView(adChoicesView);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adChoicesView.getLayoutParams();
                layoutParams.gravity = Gravity.RIGHT;
                nativeViewHolder.adChoiceViewGroup.requestLayout();
            }

            registerInteraction(nativeViewHolder, clickableViews);

            // One tracker per ad, bound to the first main view it was prepared with.
            if (impressionTracker == null) {
                impressionTracker = new ImpressionTracker(this.mainView);
            }

            // Only one view is tracked, chosen in the order mediaView, mainImageView, titleView.
            // If none of them exists, no view is added.
            if (nativeViewHolder.mediaView != null) {
                impressionTracker.addView(nativeViewHolder.mediaView, this);
            } else if (nativeViewHolder.mainImageView != null) {
                impressionTracker.addView(nativeViewHolder.mainImageView, this);
            } else if (nativeViewHolder.titleView != null) {
                impressionTracker.addView(nativeViewHolder.titleView, this);
            }
        }

        @Override
        public void prepare(@NonNull StaticNativeViewHolder nativeViewHolder, List<View> clickableViews) {
            // Overload with an explicit list. A null or empty list makes registerInteraction
            // register the whole main view.
            super.prepare(nativeViewHolder, clickableViews);
            Log.d("Stark.FB.FacebookNative", "prepare");
            attachViews(nativeViewHolder, clickableViews);
        }

        @Override
        public void clear(@NonNull View view) {
            super.clear(view);

            Log.d("Stark.FB.FacebookNative", "clear");
            // Unregistering lets the same ad be prepared on another view. The pending barrier
            // removal is then cancelled and the barrier reference dropped.
            if (nativeAd != null) {
                nativeAd.unregisterView();
            }

            if(impressionTracker != null) {
                impressionTracker.clear();
            }
            if (barrierHandler != null){
                barrierHandler.removeCallbacksAndMessages(null);
            }
            if (barrierView != null){
                barrierView = null;
            }
        }

        @Override
        public void destroy() {
            super.destroy();
            Log.d("Stark.FB.FacebookNative", "destroy");
            if (nativeAd != null) {
                nativeAd.setAdListener(null);
                nativeAd.destroy();
            }
            if (impressionTracker != null) {
                impressionTracker.destroy();
            }
            // Removes the cache entry by track key and clears this session's EventTimer entries,
            // keyed by network id plus placement id.
            NativeAdCache.removeAd(getTrackKey());
            EventTimer.getInstance().clearAll(
                    requestParams.sessionId,
                    CustomEventType.FACEBOOK_NATIVE.mId + requestParams.placementId);
        }

        // Covers the ad view with a click-absorbing view for clickDelayTime milliseconds
        private void startBarrier(){
            if (clickDelayTime == 0) {
                Log.d("Stark.FB.FacebookNative", "mClickDelayTime = " + 0 + ", Do not need barrierView");
                return;
            }
            barrierTime = System.currentTimeMillis();
            Log.d("Stark.FB.FacebookNative", "putBarrier barrierView barrierTime = " + barrierTime);
            if (mainView == null) {
                return;
            }

            // The barrier goes into mainView's parent, so mainView must already be attached to a
            // ViewGroup, or addView fails on a null parent. Added last with mainView's layout
            // params, it draws over mainView.
            final ViewGroup parent = (ViewGroup) mainView.getParent();
            if (barrierView == null) {
                barrierView = new View(context);
                // The empty click listener makes the view clickable, so taps on it are consumed
                // instead of reaching the ad beneath.
                barrierView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d("Stark.FB.FacebookNative", "barrierView onClick");
                    }
                });
            } else {
                // On reuse the existing barrier is detached first, because adding a view that
                // already has a parent throws IllegalStateException.
                if (barrierView != null) {
                    parent.removeView(barrierView);
                }
            }

            ViewGroup.LayoutParams mainParams = mainView.getLayoutParams();
            Log.d("Stark.FB.FacebookNative", "getLayoutParams == " + mainParams);
            if (barrierView != null) {
                parent.addView(barrierView, mainParams);
            }
            try {
                // Example: with clickDelayTime 1500, taps on the ad area hit the barrier for about
                // 1.5 s after prepare. clear cancels this pending removal.
                barrierHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        long removeTime = System.currentTimeMillis();
                        Log.d("Stark.FB.FacebookNative", "removeView barrierView currentTimeMillis = " + removeTime +
                                "; barrierLastingTime = " + (removeTime - barrierTime));
                        parent.removeView(barrierView);
                    }
                }, clickDelayTime);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Lifecycle shared by both loaders: FacebookNative calls start once after construction and
     * calls release from destroy.
     */
    interface AdLoader2 {
        public void start();
        public void release();
    }
}
