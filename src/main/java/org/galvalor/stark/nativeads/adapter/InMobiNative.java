/*
 * Adapts the InMobi native ad SDK to the CustomEventNative contract. initSdk reads the account id
 * from the app's manifest meta-data and starts InMobiSdk with a GDPR consent object. loadNativeAd
 * checks the request extras, pushes consent again and starts an InMobiStaticNativeAd, returning
 * null because results arrive later through the listener. The inner class is both the ad model and
 * the SDK callback: it arms a timeout on load, fills text and icon on success, may pre-cache the
 * icon, and queues fill, request and show events on ReportQueue. The success, image-cache and
 * timeout paths null the listener after notifying it, so later outcomes are not passed to the
 * caller.
 */
package org.galvalor.stark.nativeads.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.sdk.InMobiSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
import org.galvalor.stark.nativeads.impression.ImpressionTracker;

/**
 * Keeps only the ad from the most recent loadNativeAd call; each load replaces nativeAd.
 */
public class InMobiNative extends CustomEventNative {
    private InMobiStaticNativeAd nativeAd;
    private Context appContext;

    @Override
    public boolean initSdk(Context context) {
        Log.i("InMobiNative", "initSdk: ");
        // InMobiSdk is touched only after the InMobi native class has been found by reflection.
        if (isSupport()) {
            try {
                initInMobi(context);
            } catch (Exception e) {
                Log.i("InMobiNative", "initSdk: " + e);
            }
        }
        return true;
    }


    @Override
    protected boolean isSupport() {
        try {
            Class<?> inMobiNative = Class.forName("com.inmobi.ads.InMobiNative");
            Log.d("InMobiNative", "InMobiNative support class" + inMobiNative);
            if (inMobiNative != null) {
                return true;
            }
        } catch (Exception e) {
            Log.e("InMobiNative", "InMobiNative not support", e);
        }
        return false;
    }

    @Override
    protected CustomEventNative loadNativeAd(@NonNull final Context context, @NonNull final CustomEventNativeListener customEventNativeListener, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) {

        appContext = context.getApplicationContext();
        Log.d("InMobiNative", "loadNativeAd: try load bat native");
        // A missing parameter object or a blank placement id fails at once with
        // NETWORK_INVALID_PARAMETER, before any SDK call.
        if (!localExtras.containsKey("request_paramters")) {
            Log.d("InMobiNative", "loadNativeAd: Invalid parameter:localExtras not containsKey(DataKeys.KEY_REQUEST_PARAMETER)");
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_PARAMETER);
            return null;
        }
        final AdRequestParameters paramter = (AdRequestParameters) localExtras.get("request_paramters");
        if (paramter == null || TextUtils.isEmpty(paramter.placementId)) {
            Log.d("InMobiNative", "loadNativeAd: Invalid parameter:" + "parameter==null||placementId==null");
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_PARAMETER);
            return null;
        }
        float weight = (float) localExtras.get("network_weight");
        long expireTime = (long) localExtras.get("key_native_expire_time");
        String placementId = paramter.placementId;
        String realPlacementId = paramter.realPlacementId;

        Log.d("InMobiNative", "loadNativeAd: weight : " + weight);
        Log.d("InMobiNative", "loadNativeAd: expireTime : " + expireTime);
        Log.d("InMobiNative", "loadNativeAd: placementId : " + placementId);
        Log.d("InMobiNative", "loadNativeAd: realPlacementId : " + realPlacementId);
        // Consent is sent again on every load, so a change in isPersonalizedAdEnable after init
        // reaches the SDK for this request.
        InMobiSdk.updateGDPRConsent(buildGdprConsent());
        nativeAd = new InMobiStaticNativeAd(context, paramter, weight, expireTime, customEventNativeListener);
        nativeAd.load();
        Log.d("InMobiNative", "isPersonalizedAdEnable " + isPersonalizedAdEnable());
        // The ad is handed over later through customEventNativeListener, never as the return
        // value.
        return null;
    }


    @Override
    protected void destroy() {
    }

    /**
     * If the manifest has no meta-data bundle, getString throws a NullPointerException, which the
     * catch turns into a log line, as it does for a missing package.
     */
    private void initInMobi(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String inmobiAccountKey = applicationInfo.metaData.getString("com.inmobi.ads.account.id");
            if (!TextUtils.isEmpty(inmobiAccountKey)) {
                InMobiSdk.init(context, inmobiAccountKey, buildGdprConsent());
                Log.i("InMobiNative", "initInMobi: " + "inmobiAccountKey = " + inmobiAccountKey);
            } else {
                Log.d("InMobiNative", "InMobiSdk: NativeErrorCode.NO_APPKEY");
            }
        } catch (Exception ex) {
            Log.d("InMobiNative", "InMobiSdk: " + "Error");
        }
    }


    /**
     * One instance serves one load: it is the listener passed to the SDK object it creates, and it
     * becomes the StaticNativeAd handed to the caller once loading succeeds.
     */
    private static class InMobiStaticNativeAd extends StaticNativeAd implements com.inmobi.ads.InMobiNative.NativeAdListener {
        private com.inmobi.ads.InMobiNative inMobiAd;
        private com.inmobi.ads.InMobiNative loadedAd;
        private NativeClickHandler clickHandler;
        private Context context;
        /**
         * The 15 000 ms default is always replaced in the constructor by parameter.timeout.
         */
        private long timeoutMillis = 1000 * 15;
        /**
         * Set by the timeout runnable; reportLoadResult then reports any later result as
         * NETWORK_TIMEOUT.
         */
        private boolean timedOut;
        private Handler timeoutHandler;
        private CustomEventNativeListener listener;
        private boolean destroyed;
        /**
         * InMobi takes a numeric placement id, so the string id from the request is parsed into
         * this field.
         */
        private long placementId;
        private boolean downloadImages;
        private float weight;
        private long expireTime;
        private AdRequestParameters requestParameter;
        private ImpressionTracker impressionTracker;

        public InMobiStaticNativeAd(Context context, AdRequestParameters parameter, float weight, long expireTime, CustomEventNativeListener listener) {
            clickHandler = new NativeClickHandler(context);
            requestParameter = parameter;
            try {
                // A non-numeric id such as "abc" is logged and placementId keeps its default of 0,
                // which load still passes to the SDK.
                placementId = Long.valueOf(parameter.placementId);
            } catch (Exception e) {
                Log.e("InMobiNative", "InMobiStaticNativeAd: ", e);
            }
            downloadImages = parameter.prepareIcon;
            this.context = context;
            timeoutMillis = parameter.timeout;
            this.weight = weight;
            this.expireTime = expireTime;
            this.listener = listener;
            // A Handler made with no arguments binds to the calling thread's Looper, so the
            // constructor must run on a thread that has one, and the timeout runs on that thread.
            timeoutHandler = new Handler();
            setRequestParameter(requestParameter);
        }

        /**
         * Logs the request event, creates the SDK object with this as its listener, enables its
         * downloader, starts the load and then arms the timeout.
         */
        public void load() {
            EventLogger.reportAdEvent(context, requestParameter, CustomEventType.INMOBI_NATIVE.mId);
            inMobiAd = new com.inmobi.ads.InMobiNative(context, placementId, this);
            inMobiAd.setDownloaderEnabled(true);
            inMobiAd.load(context);
            startTimeout();
        }

        @Override
        public void recordImpression(View view) {
            ReportQueue.add(context, new AdRequestEvent(getTrackKey()).withRequestInfo(requestParameter, CustomEventType.INMOBI_NATIVE.mId, "")
                    .withStyle("0"));
            Log.d("InMobiNative", "recordImpression");
        }

        @Override
        public void destroy() {
            super.destroy();
            if (impressionTracker != null) {
                impressionTracker.destroy();
            }
            destroyed = true;
            listener = null;
            EventTimer.getInstance().clearAll(requestParameter.sessionId, CustomEventType.INMOBI_NATIVE.mId + placementId);
            NativeAdCache.removeAd(getTrackKey());
        }

        @Override
        public void clear(View view) {
            super.clear(view);
            if (impressionTracker != null) {
                impressionTracker.clear();
            }
            if (clickHandler != null) {
                clickHandler.clearOnClickListener(view);
            }
        }

        @Override
        public void handleClick(@Nullable View view) {
            Log.i("InMobiNative", "handleClick");
            if (loadedAd != null) {
                loadedAd.reportAdClickAndOpenLandingPage();
            }
            notifyAdClicked();
        }

        @Override
        public void prepare(@Nullable StaticNativeViewHolder viewHolder) {
            super.prepare(viewHolder);
            setupImpressionTracking(viewHolder);
            if (clickHandler != null && viewHolder.mainView != null) {
                clickHandler.clearOnClickListener(viewHolder.mainView);
                clickHandler.setOnClickListener(viewHolder.mainView, this);
            }
        }

        /**
         * The tracker is created on the first prepare, bound to that holder's main view, and
         * reused afterwards. It watches the first view present among mediaView, mainImageView and
         * titleView.
         */
        private void setupImpressionTracking(@Nullable StaticNativeViewHolder viewHolder) {
            Log.d("InMobiNative", "prepare");
            if (impressionTracker == null) {
                impressionTracker = new ImpressionTracker(viewHolder.mainView);
            }
            if (viewHolder.mediaView != null) {
                impressionTracker.addView(viewHolder.mediaView, this);
            } else if (viewHolder.mainImageView != null) {
                impressionTracker.addView(viewHolder.mainImageView, this);
            } else if (viewHolder.titleView != null) {
                impressionTracker.addView(viewHolder.titleView, this);
            }

            // Filling mediaView needs loadedAd set by onAdLoadSucceeded and
            // FrameLayout.LayoutParams on mediaView; otherwise the call or the cast throws.
            if (viewHolder.mediaView != null) {
                viewHolder.mediaView.removeAllViews();
                // The SDK's primary view is sized to mediaView's current width, which is 0 if the
                // view has not been laid out yet.
                View nativeView = loadedAd.getPrimaryViewOfWidth(context, viewHolder.mediaView, viewHolder.mediaView,
                        viewHolder.mediaView.getWidth());
                ((FrameLayout.LayoutParams) viewHolder.mediaView.getLayoutParams()).gravity = Gravity.CENTER;
                viewHolder.mediaView.addView(nativeView);
            }
        }

        @Override
        public void recordClick() {
            super.recordClick();
            ReportQueue.add(context, new AdShowEvent(getTrackKey()).withAdInfo(requestParameter, "", CustomEventType.INMOBI_NATIVE.mId)
                    .withAd(this)
                    .withStyle("0"));
        }

        @Override
        public void prepare(@NonNull StaticNativeViewHolder viewHolder, List<View> clickViews) {
            super.prepare(viewHolder, clickViews);
            setupImpressionTracking(viewHolder);
            if (clickHandler != null && viewHolder.mainView != null) {
                clickHandler.clearOnClickListener(viewHolder.mainView);
                clickHandler.setOnClickListener(viewHolder.mainView, this);
            }
        }

        /**
         * i is the fill count, 1 from onNativeLoaded and 0 from onAdLoadFailed. After a timeout
         * the real code moves into trafficResponse and code becomes NETWORK_TIMEOUT; for example,
         * a NO_FILL that arrives late is reported as NETWORK_TIMEOUT, with NETWORK_NO_FILL's code
         * as the traffic response.
         */
        private void reportLoadResult(int i, NativeErrorCode code) {
            String trafficResponse = null;
            if (timedOut) {
                trafficResponse = code.code;
                code = NativeErrorCode.NETWORK_TIMEOUT;
            }
            ReportQueue.add(context, new AdFillEvent(getTrackKey())
                    .withFillInfo(requestParameter, CustomEventType.INMOBI_NATIVE.mId, code, trafficResponse)
                    .withFillCount(i)
                    .withStyle("0"));
        }

        @Override
        public void onAdLoadSucceeded(@NonNull com.inmobi.ads.InMobiNative inMobiNative) {
            loadedAd = inMobiNative;
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacksAndMessages(null);
            }
            Log.i("InMobiNative", "onAdLoadSucceeded: ");
            onNativeLoaded(inMobiNative);
        }

        @Override
        public void onAdLoadFailed(@NonNull com.inmobi.ads.InMobiNative inMobiNative, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacksAndMessages(null);
            }
            Log.i("InMobiNative", "onAdLoadFailed: " + inMobiAdRequestStatus.getMessage());
            NativeErrorCode adapterErrorCode;
            InMobiAdRequestStatus.StatusCode status = inMobiAdRequestStatus.getStatusCode();
            switch (status) {
                case INTERNAL_ERROR:
                    adapterErrorCode = NativeErrorCode.INTERNAL_ERROR;
                    break;
                case REQUEST_INVALID:
                    adapterErrorCode = NativeErrorCode.NETWORK_INVALID_REQUEST;
                    break;
                case NETWORK_UNREACHABLE:
                    adapterErrorCode = NativeErrorCode.NETWORK_INVALID_REQUEST;
                    break;
                case SERVER_ERROR:
                    adapterErrorCode = NativeErrorCode.SERVER_ERROR;
                    break;
                case NO_FILL:
                    adapterErrorCode = NativeErrorCode.NETWORK_NO_FILL;
                    break;
                case GDPR_COMPLIANCE_ENFORCED:
                    adapterErrorCode = NativeErrorCode.GDPR_COMPLIANCE_ENFORCED;
                    break;
                default:
                    adapterErrorCode = NativeErrorCode.UNSPECIFIED;
            }
            // the listener is cleared after a timeout or destroy
            if (listener != null) {
                listener.onNativeAdFailed(adapterErrorCode);
            }
            // The fill report is queued even when the listener is gone, so late failures are still
            // counted, marked as timeouts.
            reportLoadResult(0, adapterErrorCode);
        }

        @Override
        public void onAdImpressed(@NonNull com.inmobi.ads.InMobiNative inMobiNative) {
            notifyAdImpressed();
        }

        @Override
        public void onAdClicked(@NonNull com.inmobi.ads.InMobiNative inMobiNative) {
            notifyAdClicked();
            Log.i("InMobiNative", "onAdClicked: ");
        }

        /**
         * These SDK callbacks take no action; only the load, impression and click callbacks change
         * this adapter's state.
         */
        @Override
        public void onAdFullScreenDismissed(com.inmobi.ads.InMobiNative inMobiNative) {
        }

        @Override
        public void onAdFullScreenDisplayed(com.inmobi.ads.InMobiNative inMobiNative) {
        }

        @Override
        public void onAdFullScreenWillDisplay(com.inmobi.ads.InMobiNative inMobiNative) {
        }

        @Override
        public void onAdStatusChanged(@NonNull com.inmobi.ads.InMobiNative inMobiNative) {
        }

        @Override
        public void onMediaPlaybackComplete(@NonNull com.inmobi.ads.InMobiNative inMobiNative) {
        }

        @Override
        public void onUserSkippedMedia(@NonNull com.inmobi.ads.InMobiNative inMobiNative) {
        }

        @Override
        public void onUserWillLeaveApplication(com.inmobi.ads.InMobiNative inMobiNative) {
        }

        /**
         * When the delay ends, the runnable marks timedOut and reports NETWORK_TIMEOUT to any
         * listener still set. The SDK load keeps running; each outcome path removes this runnable
         * with removeCallbacksAndMessages(null).
         */
        private void startTimeout() {
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i("InMobiNative", "timeout..");
                    timedOut = true;
                    if (listener != null) {
                        listener.onNativeAdFailed(NativeErrorCode.NETWORK_TIMEOUT);
                        listener = null;
                    }
                }
            }, timeoutMillis);
        }

        /**
         * The main image is an empty NativeImage with no URL; only the icon gets a URL. The fill
         * is reported as RESULT_0K before the ad is handed over or its icon is cached.
         */
        public void onNativeLoaded(com.inmobi.ads.InMobiNative inMobiNative) {
            String description = inMobiNative.getAdDescription();
            String title = inMobiNative.getAdTitle();
            String callToAction = inMobiNative.getAdCtaText();
            NativeImage mainImage = new NativeImage();
            setMainImage(mainImage);
            NativeImage iconImage = new NativeImage();
            final String url = inMobiNative.getAdIconUrl();
            iconImage.setUrl(url);
            setText(description);
            setTitle(title);
            setCallToAction(callToAction);
            setIconImage(iconImage);
            setCustomEventType(CustomEventType.INMOBI_NATIVE);
            setTimestamp(System.currentTimeMillis());
            setWeight(weight);
            setExpireTime(expireTime);
            setRequestParameter(requestParameter);
            reportLoadResult(1, NativeErrorCode.RESULT_0K);
            final List<StaticNativeAd> ads = new ArrayList<>();
            ads.add(this);
            // A single request, or a request without icon preparation, is delivered at once.
            // Otherwise delivery waits for the icon; for example, with prepareIcon true, a request
            // that is not single and an empty icon URL, the load ends as IMAGE_URL_EMPTY.
            if (requestParameter.isSingleRequest() || !downloadImages) {
                timeoutHandler.removeCallbacksAndMessages(null);
                if (listener != null) {
                    listener.onNativeAdLoaded(ads);
                    listener = null;
                }

            } else {
                List<String> urlToCache = new ArrayList<>();
                // In this branch downloadImages is already true, so the list gets the icon URL
                // exactly when it is non-empty.
                if (downloadImages && !TextUtils.isEmpty(url)) {
                    urlToCache.add(url);
                }
                if (!urlToCache.isEmpty()) {
                    NativeImageHelper.preCacheImages(context, urlToCache, new NativeImageBridge.ImageBridgeListener() {
                        @Override
                        public void onImagesCached(ArrayList<NativeImage> nativeImages) {
                            // The timeout is cancelled before anything else, so it cannot fire
                            // after images have been handled.
                            timeoutHandler.removeCallbacksAndMessages(null);
                            if (nativeImages != null && !nativeImages.isEmpty()) {
                                int size = nativeImages.size();
                                for (int i = 0; i < size; i++) {
                                    NativeImage nativeImage = nativeImages.get(i);
                                    // Only the cached image whose URL equals the icon URL replaces
                                    // the icon, so the ad uses the cached copy.
                                    if (nativeImage != null && !TextUtils.isEmpty(url) && url.equals(nativeImage.getUrl())) {
                                        setIconImage(nativeImage);
                                    }
                                }
                                if (listener != null) {
                                    listener.onNativeAdLoaded(ads);
                                    listener = null;
                                }
                                // After delivery, and only while the ad is not destroyed, an
                                // AdFailEvent carrying RESULT_0K is queued for this track key.
                                if (!destroyed) {
                                    ReportQueue.add(context, new AdFailEvent(getTrackKey()).withFailInfo(requestParameter, CustomEventType.INMOBI_NATIVE.mId, "",
                                            NativeErrorCode.RESULT_0K)
                                            .withStyle("0"));
                                }
                            } else {
                                // A null or empty result list is handled the same way as a failed
                                // download.
                                onImagesFailedToCache(NativeErrorCode.IMAGE_DOWNLOAD_FAILURE);
                            }
                        }

                        @Override
                        public void onImagesFailedToCache(NativeErrorCode errorCode) {
                            timeoutHandler.removeCallbacksAndMessages(null);
                            if (listener != null) {
                                listener.onNativeAdFailed(errorCode);
                                listener = null;
                            }
                        }
                    });
                } else {
                    // Reached when an icon was wanted but the SDK gave no icon URL.
                    timeoutHandler.removeCallbacksAndMessages(null);
                    if (listener != null) {
                        listener.onNativeAdFailed(NativeErrorCode.IMAGE_URL_EMPTY);
                        listener = null;
                    }
                }
            }
        }
    }

    /**
     * InMobi GDPR Consent Format
     */
    private JSONObject buildGdprConsent() {
        // Produces {"gdpr":1,"gdpr_consent_available":<isPersonalizedAdEnable()>}; if put throws,
        // the partly filled object is still returned. Both SDK init and every load use it.
        JSONObject consent = new JSONObject();
        try {
            boolean gdprConsent = isPersonalizedAdEnable();
            consent.put("gdpr", 1);
            consent.put("gdpr_consent_available", gdprConsent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return consent;
    }
}
