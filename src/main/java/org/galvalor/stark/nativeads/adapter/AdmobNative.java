/*
 * Adapts the Google Mobile Ads native ad loader to this SDK's CustomEventNative contract.
 * AdmobNative reads the request settings from localExtras, builds an AdmobNativeAd and starts its
 * request. The inner ad registers content and app-install callbacks, a general AdListener and a
 * Handler timeout, and the first terminal outcome reaches the listener: a load, a failure or the
 * timeout. A loaded ad is copied into StaticNativeAd fields, cached in NativeAdCache, and
 * optionally has its images pre-cached before delivery. Later, prepare() binds the host's views to
 * a NativeContentAdView or NativeAppInstallAdView and registers impression tracking, and clear()
 * undoes that binding.
 */
package org.galvalor.stark.nativeads.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
import org.galvalor.stark.nativeads.NativeAdOptions;
import org.galvalor.stark.nativeads.NativeClickHandler;
import org.galvalor.stark.nativeads.NativeErrorCode;
import org.galvalor.stark.nativeads.NativeImage;
import org.galvalor.stark.nativeads.NativeImageBridge;
import org.galvalor.stark.nativeads.NativeImageHelper;
import org.galvalor.stark.nativeads.StaticNativeAd;
import org.galvalor.stark.nativeads.StaticNativeViewHolder;
import org.galvalor.stark.nativeads.impression.ImpressionTracker;

/**
 * Entry point the mediation layer calls; it holds the single ad unit it created so destroy() can
 * reach it.
 */
public class AdmobNative extends CustomEventNative {

    private static final String TAG = "Stark.AdmobNative";

    /**
     * Replaced on every successful loadAd call, so destroy() only reaches the most recent unit.
     */
    private AdmobNativeAd adUnit;

    /**
     * Delegates to loadAd so callers that need the concrete AdmobNative type can use it directly.
     */
    @Override
    protected CustomEventNative loadNativeAd(@NonNull final Context context,
                                             @NonNull final CustomEventNativeListener customEventNativeListener,
                                             @NonNull final Map<String, Object> localExtras,
                                             @NonNull final Map<String, String> serverExtras) {
        return loadAd(context, customEventNativeListener, localExtras, serverExtras);
    }

    protected AdmobNative loadAd(@NonNull final Context context,
                                 @NonNull final CustomEventNativeListener customEventNativeListener,
                                 @NonNull final Map<String, Object> localExtras,
                                 @NonNull final Map<String, String> serverExtras) {
        // A request without parameters or without a placement id fails at once with UNSPECIFIED
        // and never builds an ad unit.
        if (localExtras.containsKey("request_paramters")) {
            AdRequestParameters localRequestPar = (AdRequestParameters) localExtras.get("request_paramters");
            if (localRequestPar != null && !TextUtils.isEmpty(localRequestPar.placementId)) {
                // These casts unbox directly, so "network_weight" must hold a Float,
                // "key_native_expire_time" a Long, and "admob_native_type" an AdmobNativeType. A
                // missing or differently typed value throws here instead of reaching the failure
                // callback.
                float weight = (float) localExtras.get("network_weight");
                long timeout = (long) localExtras.get("key_native_expire_time");
                AdmobNativeType admobNativeType = (AdmobNativeType) localExtras.get("admob_native_type");
                adUnit = new AdmobNativeAd(context, localRequestPar, weight, timeout, admobNativeType, customEventNativeListener);
                // The personalization flag is read from the base class at request time and decides
                // whether requestAd adds the non-personalized extras bundle.
                boolean personalized = isPersonalizedAdEnable();
                adUnit.requestAd(personalized);
            } else {
                customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
            }
        } else {
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
        }
        // Returns this on every path, including the two failure paths, so the caller always gets
        // an object it can later destroy.
        return this;
    }

    /**
     * Reports support by trying to load the SDK's NativeAd class by name. If the ads library is
     * absent, Class.forName throws, the exception is logged and false is returned.
     */
    @Override
    protected boolean isSupport() {
        try {
            Class<?> nativeAdClass = Class.forName("com.google.android.gms.ads.formats.NativeAd");
            Log.d(TAG, "AdmobNative support class" + nativeAdClass);
            if (nativeAdClass != null) {
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "AdmobNative not support", e);
        }
        return false;
    }

    /**
     * Forwards to the ad unit, which stops callbacks, timers and cache entries. Nothing happens if
     * loadAd never created a unit.
     */
    @Override
    protected void destroy() {
        if (adUnit != null) {
            adUnit.destroy();
        }
    }

    /**
     * One native ad request and its result. It owns the request lifecycle (timeout, SDK callbacks,
     * fill reporting) and the view binding used for display and impression tracking.
     */
    static class AdmobNativeAd extends StaticNativeAd {

        private static final String TAG = "Stark.Admob.NativeAd";

        @NonNull
        private final Context context;
        @NonNull
        private final String placementId;
        /**
         * Nulled after a failure or timeout is delivered, so later SDK callbacks see null and send
         * nothing more. A successful load does not null it.
         */
        private CustomEventNativeListener listener;
        /**
         * Set only when the SDK delivers a content or app-install ad. Until then it is null, and
         * prepare() treats any non-content ad as an app-install ad.
         */
        @NonNull
        private NativeAd ad;

        /**
         * Copied from the request's prepareIcon and prepareBanner flags. When either is set and
         * the request is not a single request, fillNativeAd downloads those images before
         * reporting the load.
         */
        @NonNull
        private boolean needIcon;
        @NonNull
        private boolean needMainImage;

        /**
         * Chooses which SDK ad formats requestAd registers for; any value other than CONTENT_AD or
         * INSTALL_AD registers both.
         */
        @NonNull
        AdmobNativeType adType;
        private AdRequestParameters requestParams;

        /**
         * The initial 15000 ms is always overwritten by requestParams.timeout in the constructor.
         */
        @NonNull
        private long timeoutDuration = 15000L;

        /**
         * destroyed makes every pending callback return early. timedOut makes trackLoadResult
         * report a late result as a timeout. adClicked stops onAdLeftApplication from reporting a
         * click that onAdOpened already reported.
         */
        private boolean destroyed;
        private boolean timedOut;
        private boolean adClicked;

        private boolean startMuted;
        /**
         * Created with the constructing thread's Looper, so the object must be built on a thread
         * that has one; the timeout runnable runs on that thread.
         */
        private Handler handler = new Handler();
        /**
         * Built lazily on the first prepare() and reused across later prepare() calls.
         */
        private ImpressionTracker impressionTracker;
        /**
         * The holder passed to the last prepare(), kept so clear() can remove the SDK ad view it
         * inserted.
         */
        private StaticNativeViewHolder viewHolder;
        private NativeClickHandler clickHandler;
        /**
         * Shared between prepare(holder, clickableViews) and the id-matching helpers: reset at the
         * start of that prepare() and set to true once any holder view matches a clickable view.
         */
        private boolean viewMatched;

        /**
         * The timeout parameter feeds setExpireTime, the cache lifetime, while the load timeout
         * comes from params.timeout. The application context is kept so the object does not pin an
         * Activity.
         */
        AdmobNativeAd(@NonNull final Context context, @NonNull final AdRequestParameters params,
                      @NonNull final float weight, @NonNull final long timeout,
                      @NonNull final AdmobNativeType adType,
                      @NonNull final CustomEventNativeListener customEventNativeListener) {
            this.context = context.getApplicationContext();
            requestParams = params;
            this.placementId = params.placementId;
            needIcon = params.prepareIcon;
            needMainImage = params.prepareBanner;
            timeoutDuration = requestParams.timeout;
            startMuted = requestParams.muted;
            this.adType = adType;
            listener = customEventNativeListener;
            clickHandler = new NativeClickHandler(this.context);
            setWeight(weight);
            setExpireTime(timeout);
        }

        /**
         * Marks the unit destroyed before anything else so in-flight SDK and image callbacks bail
         * out. It then drops the listener, cancels the timeout, clears this placement's EventTimer
         * entries and removes the ad from NativeAdCache by its track key.
         */
        @Override
        public void destroy() {
            destroyed = true;
            listener = null;
            handler.removeCallbacksAndMessages(null);
            EventTimer.getInstance().clearAll(requestParams.sessionId, CustomEventType.ADMOB_NATIVE.mId + placementId);
            NativeAdCache.removeAd(getTrackKey());
        }

        /**
         * Builds and starts one SDK load. It logs the request event, registers format callbacks by
         * adType, attaches the AdListener and native options, applies personalization and gender
         * to the request, loads, and then arms the timeout.
         */
        void requestAd(boolean isAdPersonalized) {
            Log.d(TAG, "start load admob native");
            EventLogger.reportAdEvent(context, requestParams, CustomEventType.ADMOB_NATIVE.mId);
            AdLoader.Builder builder = new AdLoader.Builder(context, placementId);
            // CONTENT_AD and INSTALL_AD register one format each; the default case registers both,
            // so the SDK may return either type.
            switch (adType) {
                case CONTENT_AD:
                    registerContentAdListener(builder);
                    break;

                case INSTALL_AD:
                    registerInstallAdListener(builder);
                    break;

                default:
                    registerContentAdListener(builder);
                    registerInstallAdListener(builder);
                    break;
            }

            builder.withAdListener(
                    new AdListener() {
                        @Override
                        public void onAdClosed() {
                            Log.d(TAG, "onAdClosed");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            Log.d(TAG, "onAdFailedToLoad = " + errorCode);
                            if (destroyed) {
                                return;
                            }

                            // Cancels the pending timeout so it cannot fire a second failure after
                            // this one.
                            handler.removeCallbacksAndMessages(null);
                            NativeErrorCode nativeErrorCode;
                            switch (errorCode) {
                                case PublisherAdRequest.ERROR_CODE_NO_FILL:
                                    nativeErrorCode = NativeErrorCode.NETWORK_NO_FILL;
                                    break;

                                case PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR:
                                    nativeErrorCode = NativeErrorCode.INTERNAL_ERROR;
                                    break;

                                case PublisherAdRequest.ERROR_CODE_INVALID_REQUEST:
                                    nativeErrorCode = NativeErrorCode.NETWORK_INVALID_REQUEST;
                                    break;

                                case PublisherAdRequest.ERROR_CODE_NETWORK_ERROR:
                                    nativeErrorCode = NativeErrorCode.CONNECTION_ERROR;
                                    break;

                                default:
                                    nativeErrorCode = NativeErrorCode.UNSPECIFIED;
                                    break;
                            }

                            // Reports a fill count of 0. If the timeout already fired,
                            // trackLoadResult rewrites the code to NETWORK_TIMEOUT.
                            trackLoadResult(0, nativeErrorCode);
                            if (listener != null) {
                                listener.onNativeAdFailed(nativeErrorCode);
                                listener = null;
                            }
                        }

                        // Reports a click when the user leaves the app, unless onAdOpened already
                        // reported one. Only onAdOpened sets adClicked, so repeated departures
                        // each report again.
                        @Override
                        public void onAdLeftApplication() {
                            Log.d(TAG, "onAdLeftApplication");
                            if (!adClicked) {
                                notifyAdClicked();
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            Log.d(TAG, "onAdLoaded");
                        }

                        // Only WINDOW_FOR_LIST and WINDOW_FOR_CARD containers treat an open as a
                        // click. A null container type returns before the comparison.
                        @Override
                        public void onAdOpened() {
                            Log.d(TAG, "onAdOpened");
                            if (requestParams.containerType == null) {
                                return;
                            }

                            if (requestParams.containerType == NativeAdOptions.NativeAdContainerType.WINDOW_FOR_LIST
                                    || requestParams.containerType == NativeAdOptions.NativeAdContainerType.WINDOW_FOR_CARD) {
                                adClicked = true;
                                notifyAdClicked();
                            }
                        }
                    }
            );
            // setReturnUrlsForImageAssets(true) makes the SDK hand back image URIs instead of
            // downloaded drawables, which is what fillNativeAd reads through getUri().
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(startMuted).build();
            builder.withNativeAdOptions(
                    new com.google.android.gms.ads.formats.NativeAdOptions.Builder().setVideoOptions(videoOptions).setReturnUrlsForImageAssets(true).build());

            AdLoader adLoader = builder.build();

            PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
            // Adds the "npa" extras bundle under AdMobAdapter only when personalization is off;
            // personalized requests carry no extra bundle.
            if (!isAdPersonalized) {
                Bundle extraBundle = new Bundle();
                extraBundle.putString("npa", "1");

                adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extraBundle);
            }

            Log.d(TAG, "isPersonalizedAdEnable = " + isAdPersonalized);
            // The enum ordinal is sent as the gender code, so the declaration order of the gender
            // constants decides the value the SDK receives.
            if (requestParams.gender != null) {
                int genderCode = requestParams.gender.ordinal();
                adRequestBuilder.setGender(genderCode);
            }

            adLoader.loadAd(adRequestBuilder.build());
            // Cleared after loadAd so the callbacks of this request run even if the unit had been
            // marked destroyed before.
            destroyed = false;

            // Armed after the load starts. Each terminal path (failure, empty load or delivered
            // ad) removes it through the handler.
            startTimeout();
        }

        /**
         * Handles content ads. A non-null ad is stored and filled; a null delivery is treated as
         * no fill, with the timeout cancelled and the listener notified once.
         */
        private void registerContentAdListener(final AdLoader.Builder builder) {
            builder.forContentAd(
                    new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                            Log.d(TAG, "onContentAdLoaded");
                            if (destroyed) {
                                return;
                            }

                            if (nativeContentAd != null) {
                                ad = nativeContentAd;
                                fillNativeAd(nativeContentAd);
                            } else {
                                handler.removeCallbacksAndMessages(null);
                                if (listener != null) {
                                    listener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                                    listener = null;
                                }
                                // The failure event is queued after the listener call here, the
                                // reverse of the order in onAdFailedToLoad.
                                trackLoadResult(0, NativeErrorCode.NETWORK_NO_FILL);
                            }
                        }
                    }
            );
        }

        /**
         * Mirrors registerContentAdListener for app-install ads. The parameter shadows the field,
         * hence the qualified AdmobNativeAd.this.ad.
         */
        private void registerInstallAdListener(final AdLoader.Builder builder) {
            builder.forAppInstallAd(
                    new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                            Log.d(TAG, "onAppInstallAdLoaded");
                            if (destroyed) {
                                return;
                            }

                            if (ad != null) {
                                AdmobNativeAd.this.ad = ad;
                                fillNativeAd(ad);
                            } else {
                                handler.removeCallbacksAndMessages(null);
                                if (listener != null) {
                                    listener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                                    listener = null;
                                }
                                trackLoadResult(0, NativeErrorCode.NETWORK_NO_FILL);
                            }
                        }
                    }
            );
        }

        /**
         * Copies a loaded ad into the StaticNativeAd fields, caches it and reports the fill, then
         * delivers it. Delivery is immediate when no images must be prepared, or follows
         * pre-caching of the needed main and icon URLs.
         */
        private void fillNativeAd(NativeAd nativeAd) {
            setCustomEventType(CustomEventType.ADMOB_NATIVE);
            setTimestamp(System.currentTimeMillis());
            setContentObject(nativeAd);
            setRequestParameter(requestParams);

            String iconUrl = null;
            String mainUrl = null;
            List<NativeAd.Image> images = null;
            NativeAd.Image icon = null;
            if (nativeAd instanceof NativeContentAd) {
                NativeContentAd contentAd = (NativeContentAd) nativeAd;

                // String.valueOf turns a null asset into the text "null", and the headline is
                // passed through Html.fromHtml so markup in it is stripped from the title.
                Spanned spanned = Html.fromHtml(String.valueOf(contentAd.getHeadline()));
                if (spanned != null) {
                    setTitle(spanned.toString());
                }
                setText(String.valueOf(contentAd.getBody()));
                setCallToAction(String.valueOf(contentAd.getCallToAction()));
                addExtra("advertiserForAd", String.valueOf(contentAd.getAdvertiser()));

                images = contentAd.getImages();
                icon = contentAd.getLogo();
            } else {
                NativeAppInstallAd installAd = (NativeAppInstallAd) nativeAd;
                Spanned spanned = Html.fromHtml(String.valueOf(installAd.getHeadline()));
                if (spanned != null) {
                    setTitle(spanned.toString());
                }
                setInstallOffer(true);
                setGPStarRating(installAd.getStarRating());
                setText(String.valueOf(installAd.getBody()));
                setCallToAction(String.valueOf(installAd.getCallToAction()));
                addExtra("storeForAd", String.valueOf(installAd.getStore()));

                images = installAd.getImages();
                icon = installAd.getIcon();

                setStarRating(installAd.getStarRating());
            }

            // Only the first image is used as the main image, and only if it and its URI are
            // non-null; otherwise mainUrl stays null.
            if (images != null && images.size() > 0 && images.get(0) != null && images.get(0).getUri() != null) {
                mainUrl = images.get(0).getUri().toString();
            }
            if (icon != null && icon.getUri() != null) {
                iconUrl = icon.getUri().toString();
            }

            // The ad is cached and the fill (count 1) reported only while not destroyed, but
            // delivery below proceeds regardless.
            if (!destroyed) {
                NativeAdCache.cacheAd(this);
                trackLoadResult(1, NativeErrorCode.RESULT_0K);
            }

            String finalIconUrl = iconUrl;
            String finalMainUrl = mainUrl;
            // A single request, or one needing neither image, wraps the raw URLs, which may be
            // null, in NativeImage, cancels the timeout and delivers at once.
            if (requestParams.isSingleRequest() || (!needIcon && !needMainImage)) {
                setIconImage(new NativeImage(finalIconUrl));
                setMainImage(new NativeImage(finalMainUrl));

                handler.removeCallbacksAndMessages(null);
                List<StaticNativeAd> staticNativeAds = new ArrayList<>();
                staticNativeAds.add(this);
                if (listener != null) {
                    listener.onNativeAdLoaded(staticNativeAds);
                }
            } else {
                // Only images that are both needed and have a URL are downloaded; the rest are set
                // from their URL now. For example, with both flags set, an empty mainUrl and a
                // present iconUrl, only the icon is downloaded.
                List<String> imageUrlList = new ArrayList<>();
                if (needMainImage && !TextUtils.isEmpty(mainUrl)) {
                    imageUrlList.add(mainUrl);
                } else {
                    setMainImage(new NativeImage(finalMainUrl));
                }
                if (needIcon && !TextUtils.isEmpty(iconUrl)) {
                    imageUrlList.add(iconUrl);
                } else {
                    setIconImage(new NativeImage(finalIconUrl));
                }

                // The timeout stays armed while images download and is cancelled only when the
                // download callback runs.
                if (!imageUrlList.isEmpty()) {
                    NativeImageHelper.preCacheImages(context, imageUrlList, new NativeImageBridge.ImageBridgeListener() {
                        @Override
                        public void onImagesCached(ArrayList<NativeImage> images) {
                            handler.removeCallbacksAndMessages(null);

                            // An empty or null result is routed to the failure path with
                            // IMAGE_DOWNLOAD_FAILURE.
                            if (images == null || images.isEmpty()) {
                                onImagesFailedToCache(NativeErrorCode.IMAGE_DOWNLOAD_FAILURE);
                                return;
                            }
                            // Downloaded images are matched back to the main or icon slot by URL.
                            // Null entries and unmatched URLs leave that slot unset, and when both
                            // URLs are equal only the main slot is filled.
                            for (int index = 0, size = images.size(); index < size; index++) {
                                NativeImage nativeImage = images.get(index);
                                if (nativeImage == null) {
                                    continue;
                                }
                                if (!TextUtils.isEmpty(finalMainUrl) && finalMainUrl.equals(nativeImage.getUrl())) {
                                    setMainImage(nativeImage);
                                } else if (!TextUtils.isEmpty(finalIconUrl) && finalIconUrl.equals(nativeImage.getUrl())) {
                                    setIconImage(nativeImage);
                                }
                            }

                            List<StaticNativeAd> staticNativeAds = new ArrayList<>();
                            staticNativeAds.add(AdmobNativeAd.this);
                            if (listener != null) {
                                listener.onNativeAdLoaded(staticNativeAds);
                            }

                            // The listener is notified before this check, so a destroyed unit
                            // still delivers but queues no event.
                            if (destroyed) {
                                return;
                            }
                            ReportQueue.add(context, new AdFailEvent(getTrackKey()).withFailInfo(requestParams, CustomEventType.ADMOB_NATIVE.mId, "", NativeErrorCode.RESULT_0K).withStyle("0"));
                        }

                        @Override
                        public void onImagesFailedToCache(NativeErrorCode errorCode) {
                            handler.removeCallbacksAndMessages(null);
                            if (listener != null) {
                                listener.onNativeAdFailed(errorCode);
                            }

                            if (destroyed) {
                                return;
                            }
                            ReportQueue.add(context, new AdFailEvent(getTrackKey()).withFailInfo(requestParams, CustomEventType.ADMOB_NATIVE.mId, "", errorCode).withStyle("0"));
                        }
                    });
                } else {
                    setIconImage(new NativeImage(finalIconUrl));
                    setMainImage(new NativeImage(finalMainUrl));

                    handler.removeCallbacksAndMessages(null);

                    List<StaticNativeAd> staticNativeAds = new ArrayList<>();
                    staticNativeAds.add(this);
                    if (listener != null) {
                        listener.onNativeAdLoaded(staticNativeAds);
                    }
                }
            }
        }

        /**
         * Undoes prepare(): stops impression tracking, removes click listeners from the given view
         * and empties the ad choice container of the SDK ad view it received.
         */
        @Override
        public void clear(@NonNull View NativeView) {
            super.clear(NativeView);

            if (impressionTracker != null) {
                impressionTracker.clear();
            }
            if (clickHandler != null) {
                clickHandler.clearOnClickListener(NativeView);
            }

            if (viewHolder != null) {
                // prepare() puts the SDK ad view as the only child of adChoiceViewGroup, so child
                // 0 is that view; its children are removed before the container is emptied.
                if (viewHolder.adChoiceViewGroup != null && viewHolder.adChoiceViewGroup instanceof ViewGroup) {
                    ViewGroup adChoiceViewGroup = (ViewGroup) viewHolder.adChoiceViewGroup;
                    if (adChoiceViewGroup.getChildCount() > 0) {
                        View childView = adChoiceViewGroup.getChildAt(0);
                        if (childView != null && childView instanceof NativeAdView) {
                            ((NativeAdView) childView).removeAllViews();
                        }
                        adChoiceViewGroup.removeAllViews();
                    }
                }
                viewHolder = null;
            }
        }


        /**
         * Binds every holder view to a new SDK ad view for the loaded ad. Exceptions are logged
         * and not rethrown, so a failed bind leaves the views partly set up with no signal to the
         * caller.
         */
        @Override
        public void prepare(@NonNull final StaticNativeViewHolder staticNativeViewHolder) {
            try {
                if (clickHandler != null && staticNativeViewHolder.mainView != null) {
                    clickHandler.clearOnClickListener(staticNativeViewHolder.mainView);
                }
                viewHolder = staticNativeViewHolder;

                // Content ads always show a still image. With a media container, a fresh
                // CENTER_CROP ImageView fills it and loads the cached main image; otherwise the
                // holder's own main image view is registered.
                if (ad instanceof NativeContentAd) {
                    NativeContentAdView admobAdView = new NativeContentAdView(context);
                    bindContentViews(staticNativeViewHolder, admobAdView);

                    if (staticNativeViewHolder.mediaView != null) {
                        staticNativeViewHolder.mediaView.removeAllViews();
                        ImageView imageView = new ImageView(staticNativeViewHolder.mediaView.getContext());
                        admobAdView.setImageView(imageView);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        staticNativeViewHolder.mediaView.addView(imageView);

                        if (getMainImage() != null) {
                            NativeImageHelper.loadImageView(getMainImage(), imageView);
                        }
                    } else {
                        admobAdView.setImageView(staticNativeViewHolder.mainImageView);
                    }

                    admobAdView.setNativeAd(ad);

                    // The SDK ad view is placed non-clickable inside adChoiceViewGroup; if that
                    // group is null or not a ViewGroup, the ad view is not attached anywhere.
                    if (staticNativeViewHolder.adChoiceViewGroup != null && staticNativeViewHolder.adChoiceViewGroup instanceof ViewGroup) {
                        ViewGroup adChoiceViewGroup = (ViewGroup) staticNativeViewHolder.adChoiceViewGroup;
                        adChoiceViewGroup.removeAllViews();
                        admobAdView.setClickable(false);
                        adChoiceViewGroup.addView(admobAdView);
                    }
                } else {
                    NativeAppInstallAdView admobAdView = new NativeAppInstallAdView(context);
                    bindInstallViews(staticNativeViewHolder, admobAdView);

                    if (staticNativeViewHolder.mediaView != null) {
                        staticNativeViewHolder.mediaView.removeAllViews();
                        // Install ads with video content get an SDK MediaView in the container;
                        // without video they use the same ImageView path as content ads.
                        if (((NativeAppInstallAd) ad).getVideoController().hasVideoContent()) {
                            MediaView mediaView = new MediaView(context);
                            mediaView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            staticNativeViewHolder.mediaView.addView(mediaView);
                            admobAdView.setMediaView(mediaView);
                        } else {
                            ImageView imageView = new ImageView(staticNativeViewHolder.mediaView.getContext());
                            admobAdView.setImageView(imageView);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            staticNativeViewHolder.mediaView.addView(imageView);

                            if (getMainImage() != null) {
                                NativeImageHelper.loadImageView(getMainImage(), imageView);
                            }
                        }
                    } else {
                        admobAdView.setImageView(staticNativeViewHolder.mainImageView);
                    }

                    admobAdView.setNativeAd(ad);

                    if (staticNativeViewHolder.adChoiceViewGroup != null && staticNativeViewHolder.adChoiceViewGroup instanceof ViewGroup) {
                        ViewGroup adChoiceViewGroup = (ViewGroup) staticNativeViewHolder.adChoiceViewGroup;
                        adChoiceViewGroup.removeAllViews();
                        admobAdView.setClickable(false);
                        adChoiceViewGroup.addView(admobAdView);
                    }
                }

                // Impression tracking targets the media container for video install ads, else the
                // main image view, else the title view.
                if (impressionTracker == null) {
                    impressionTracker = new ImpressionTracker(staticNativeViewHolder.mainView);
                }

                if (staticNativeViewHolder.mediaView != null && ad instanceof NativeAppInstallAd
                        && ((NativeAppInstallAd) ad).getVideoController().hasVideoContent()) {
                    impressionTracker.addView(staticNativeViewHolder.mediaView, this);
                } else {
                    if (staticNativeViewHolder.mainImageView != null) {
                        impressionTracker.addView(staticNativeViewHolder.mainImageView, this);
                    } else {
                        impressionTracker.addView(staticNativeViewHolder.titleView, this);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "prepare error", e);
            }
        }

        /**
         * Like prepare(holder), but binds only holder views whose ids match a non-ViewGroup entry
         * in clickableViews. A null or empty list binds everything, and if no view matches, it
         * falls back to binding everything too.
         */
        @Override
        public void prepare(@NonNull final StaticNativeViewHolder staticNativeViewHolder, final List<View> clickableViews) {
            try {
                if (clickHandler != null && staticNativeViewHolder.mainView != null) {
                    clickHandler.clearOnClickListener(staticNativeViewHolder.mainView);
                }
                viewHolder = staticNativeViewHolder;

                // Reset here so the helpers can record whether this call matched any view.
                viewMatched = false;

                if (ad instanceof NativeContentAd) {
                    NativeContentAdView admobAdView = new NativeContentAdView(context);
                    if (!hasTargetViews(clickableViews)) {
                        bindContentViews(staticNativeViewHolder, admobAdView);
                    } else {
                        if (isViewInList(staticNativeViewHolder.titleView, clickableViews)) {
                            admobAdView.setHeadlineView(staticNativeViewHolder.titleView);
                        }
                        if (isViewInList(staticNativeViewHolder.textView, clickableViews)) {
                            admobAdView.setBodyView(staticNativeViewHolder.textView);
                        }
                        if (isViewInList(staticNativeViewHolder.callToActionView, clickableViews)) {
                            admobAdView.setCallToActionView(staticNativeViewHolder.callToActionView);
                        }
                        if (isViewInList(staticNativeViewHolder.iconImageView, clickableViews)) {
                            admobAdView.setLogoView(staticNativeViewHolder.iconImageView);
                        }
                    }

                    if (staticNativeViewHolder.mediaView != null) {
                        staticNativeViewHolder.mediaView.removeAllViews();

                        ImageView imageView = new ImageView(staticNativeViewHolder.mediaView.getContext());
                        // The media container is checked with containsViewId, which unlike
                        // isViewInList also accepts a ViewGroup entry, since the container itself
                        // may be passed as clickable.
                        if (!hasTargetViews(clickableViews) || containsViewId(staticNativeViewHolder.mediaView, clickableViews)) {
                            admobAdView.setImageView(imageView);
                        }

                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        staticNativeViewHolder.mediaView.addView(imageView);

                        if (getMainImage() != null) {
                            NativeImageHelper.loadImageView(getMainImage(), imageView);
                        }
                    } else if (!hasTargetViews(clickableViews) || isViewInList(staticNativeViewHolder.mainImageView, clickableViews)) {
                        admobAdView.setImageView(staticNativeViewHolder.mainImageView);
                    }

                    // When nothing matched, every view is bound as in prepare(holder); the image
                    // slot uses the ImageView just added to the media container, or the holder's
                    // main image view.
                    if (!viewMatched) {
                        bindContentViews(staticNativeViewHolder, admobAdView);
                        if (staticNativeViewHolder.mediaView != null) {
                            if (staticNativeViewHolder.mediaView.getChildCount() > 0) {
                                admobAdView.setImageView(staticNativeViewHolder.mediaView.getChildAt(0));
                            }
                        } else {
                            admobAdView.setImageView(staticNativeViewHolder.mainImageView);
                        }
                    }

                    // The content branch attaches the ad view before setNativeAd, as the install
                    // branch below does.
                    if (staticNativeViewHolder.adChoiceViewGroup != null && staticNativeViewHolder.adChoiceViewGroup instanceof ViewGroup) {
                        ViewGroup adChoiceViewGroup = (ViewGroup) staticNativeViewHolder.adChoiceViewGroup;
                        adChoiceViewGroup.removeAllViews();
                        admobAdView.setClickable(false);
                        adChoiceViewGroup.addView(admobAdView);
                    }

                    admobAdView.setNativeAd(ad);
                } else {
                    NativeAppInstallAdView admobAdView = new NativeAppInstallAdView(context);
                    if (!hasTargetViews(clickableViews)) {
                        bindInstallViews(staticNativeViewHolder, admobAdView);
                    } else {
                        if (isViewInList(staticNativeViewHolder.titleView, clickableViews)) {
                            admobAdView.setHeadlineView(staticNativeViewHolder.titleView);
                        }
                        if (isViewInList(staticNativeViewHolder.textView, clickableViews)) {
                            admobAdView.setBodyView(staticNativeViewHolder.textView);
                        }
                        if (isViewInList(staticNativeViewHolder.callToActionView, clickableViews)) {
                            admobAdView.setCallToActionView(staticNativeViewHolder.callToActionView);
                        }
                        if (isViewInList(staticNativeViewHolder.iconImageView, clickableViews)) {
                            admobAdView.setIconView(staticNativeViewHolder.iconImageView);
                        }
                    }

                    if (staticNativeViewHolder.mediaView != null) {
                        staticNativeViewHolder.mediaView.removeAllViews();

                        if (((NativeAppInstallAd) ad).getVideoController().hasVideoContent()) {
                            MediaView mediaView = new MediaView(context);
                            mediaView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            staticNativeViewHolder.mediaView.addView(mediaView);
                            admobAdView.setMediaView(mediaView);
                        } else {
                            ImageView imageView = new ImageView(staticNativeViewHolder.mediaView.getContext());
                            if (!hasTargetViews(clickableViews) || containsViewId(staticNativeViewHolder.mediaView, clickableViews)) {
                                admobAdView.setImageView(imageView);
                            }

                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            staticNativeViewHolder.mediaView.addView(imageView);
                            if (getMainImage() != null) {
                                NativeImageHelper.loadImageView(getMainImage(), imageView);
                            }
                        }
                    } else if (!hasTargetViews(clickableViews) || isViewInList(staticNativeViewHolder.mainImageView, clickableViews)) {
                        admobAdView.setImageView(staticNativeViewHolder.mainImageView);
                    }

                    if (!viewMatched) {
                        bindInstallViews(staticNativeViewHolder, admobAdView);
                        // In this fallback, a video install ad keeps its MediaView and also
                        // registers the holder's main image view as the image view.
                        if (staticNativeViewHolder.mediaView != null && !((NativeAppInstallAd) ad).getVideoController().hasVideoContent()) {
                            if (staticNativeViewHolder.mediaView.getChildCount() > 0) {
                                admobAdView.setImageView(staticNativeViewHolder.mediaView.getChildAt(0));
                            }
                        } else {
                            admobAdView.setImageView(staticNativeViewHolder.mainImageView);
                        }
                    }

                    if (staticNativeViewHolder.adChoiceViewGroup != null && staticNativeViewHolder.adChoiceViewGroup instanceof ViewGroup) {
                        ViewGroup adChoiceViewGroup = (ViewGroup) staticNativeViewHolder.adChoiceViewGroup;
                        adChoiceViewGroup.removeAllViews();
                        admobAdView.setClickable(false);
                        adChoiceViewGroup.addView(admobAdView);
                    }

                    admobAdView.setNativeAd(ad);
                }

                if (impressionTracker == null) {
                    impressionTracker = new ImpressionTracker(staticNativeViewHolder.mainView);
                }

                if (staticNativeViewHolder.mediaView != null && ad instanceof NativeAppInstallAd
                        && ((NativeAppInstallAd) ad).getVideoController().hasVideoContent()) {
                    impressionTracker.addView(staticNativeViewHolder.mediaView, this);
                } else {
                    if (staticNativeViewHolder.mainImageView != null) {
                        impressionTracker.addView(staticNativeViewHolder.mainImageView, this);
                    } else {
                        impressionTracker.addView(staticNativeViewHolder.titleView, this);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "prepare error", e);
            }
        }

        /**
         * Registers every text and icon view of the holder; content ads use the logo slot for the
         * icon view.
         */
        private void bindContentViews(@NonNull final StaticNativeViewHolder staticNativeViewHolder, NativeContentAdView admobAdView) {
            admobAdView.setHeadlineView(staticNativeViewHolder.titleView);
            admobAdView.setBodyView(staticNativeViewHolder.textView);
            admobAdView.setCallToActionView(staticNativeViewHolder.callToActionView);
            admobAdView.setLogoView(staticNativeViewHolder.iconImageView);
        }

        /**
         * Same as bindContentViews but for app-install ads, which use the icon slot.
         */
        private void bindInstallViews(@NonNull final StaticNativeViewHolder staticNativeViewHolder, NativeAppInstallAdView admobAdView) {
            admobAdView.setHeadlineView(staticNativeViewHolder.titleView);
            admobAdView.setBodyView(staticNativeViewHolder.textView);
            admobAdView.setCallToActionView(staticNativeViewHolder.callToActionView);
            admobAdView.setIconView(staticNativeViewHolder.iconImageView);
        }

        /**
         * A null or empty list means no restriction: callers then bind every view.
         */
        private boolean hasTargetViews(final List<View> clickableViews) {
            return clickableViews != null && clickableViews.size() > 0;
        }

        /**
         * Matches by view id, skipping ViewGroup entries, and records any match in viewMatched.
         * Views without an id share View.NO_ID and so match each other.
         */
        private boolean isViewInList(final View targetView, final List<View> clickableViews) {
            if (targetView != null) {
                for (View view : clickableViews) {
                    if (view instanceof ViewGroup || targetView.getId() != view.getId()) continue;
                    if (!viewMatched) {
                        viewMatched = true;
                    }
                    return true;
                }
            }
            return false;
        }

        /**
         * Same id matching as isViewInList but without skipping ViewGroup entries.
         */
        private boolean containsViewId(final View targetView, final List<View> clickableViews) {
            if (targetView != null) {
                for (View view : clickableViews) {
                    if (targetView.getId() != view.getId()) continue;
                    if (!viewMatched) {
                        viewMatched = true;
                    }
                    return true;
                }
            }
            return false;
        }

        /**
         * Notifies the base class of the impression, then queues an AdRequestEvent for this track
         * key.
         */
        @Override
        public void recordImpression(@NonNull final View view) {
            notifyAdImpressed();
            ReportQueue.add(context, new AdRequestEvent(getTrackKey()).withRequestInfo(requestParams, CustomEventType.ADMOB_NATIVE.mId, "").withStyle("0"));
        }

        /**
         * Only queues an AdShowEvent with the ad attached; it does not notify the base class.
         */
        @Override
        public void recordClick() {
            ReportQueue.add(context, new AdShowEvent(getTrackKey()).withAdInfo(requestParams, "", CustomEventType.ADMOB_NATIVE.mId).withAd(this).withStyle("0"));
        }

        /**
         * Replaces any pending timeout. After timeoutDuration ms, unless destroyed, it marks
         * timedOut and delivers NETWORK_TIMEOUT once, then nulls the listener.
         */
        private void startTimeout() {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "onTimeout");
                            if (destroyed) {
                                return;
                            }

                            // The SDK load is not cancelled: later callbacks still run, and
                            // trackLoadResult reports their outcome as a timeout.
                            timedOut = true;
                            if (listener != null) {
                                listener.onNativeAdFailed(NativeErrorCode.NETWORK_TIMEOUT);
                                listener = null;
                            }
                        }
                    }, timeoutDuration
            );
            Log.d(TAG, "mTimeoutDuration = " + timeoutDuration);
        }

        /**
         * Queues one fill event with the given fill count (0 or 1) for this ad's track key.
         */
        private void trackLoadResult(int fillCount, NativeErrorCode errorCode) {
            String errorCodeMsg = null;
            // After a timeout the event carries NETWORK_TIMEOUT, and the real code moves into the
            // message. For example, a late NETWORK_NO_FILL is sent as NETWORK_TIMEOUT with
            // NETWORK_NO_FILL's code as the message.
            if (timedOut) {
                errorCodeMsg = errorCode.code;
                errorCode = NativeErrorCode.NETWORK_TIMEOUT;
            }

            ReportQueue.add(context, new AdFillEvent(getTrackKey()).withFillInfo(requestParams, CustomEventType.ADMOB_NATIVE.mId, errorCode, errorCodeMsg).withFillCount(fillCount).withStyle("0"));
        }
    }
}
