/*
 * Shows a MoPub banner view, backed by AppMonet bidding, through the project's native-ad
 * interface. initSdk reads the application id from manifest meta-data and initializes AppMonet,
 * while loadNativeAd delegates to loadAd, which builds an AppMonetBannerAd from localExtras and
 * calls its load. The inner ad creates a 300x250 dp MoPubView that reports back to itself, loads
 * it and arms a timeout. onBannerLoaded caches the ad, queues a fill report and hands a one-item
 * list to the listener, and onBannerFailed maps MoPub error codes to NativeErrorCode before
 * failing the listener. prepare places the banner in the holder's ad-choice FrameLayout, and
 * destroy tears down the view, pending callbacks, timers and cache entry.
 */
package org.galvalor.stark.nativeads.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.monet.bidder.AppMonet;
import com.monet.bidder.AppMonetConfiguration;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.galvalor.stark.bodensee.EventLogger;
import org.galvalor.stark.bodensee.EventTimer;
import org.galvalor.stark.bodensee.NativeAdCache;
import org.galvalor.stark.bodensee.ReportQueue;
import org.galvalor.stark.bodensee.report.AdFillEvent;
import org.galvalor.stark.bodensee.report.AdRequestEvent;
import org.galvalor.stark.bodensee.report.AdShowEvent;
import org.galvalor.stark.nativeads.AdRequestParameters;
import org.galvalor.stark.nativeads.CustomEventNative;
import org.galvalor.stark.nativeads.CustomEventType;
import org.galvalor.stark.nativeads.NativeClickHandler;
import org.galvalor.stark.nativeads.NativeErrorCode;
import org.galvalor.stark.nativeads.NativeImage;
import org.galvalor.stark.nativeads.StaticNativeAd;
import org.galvalor.stark.nativeads.StaticNativeViewHolder;
import org.galvalor.stark.nativeads.impression.ImpressionTracker;

/**
 * AppMonet Banner，使用的是MoPub封装好的版本
 */

public class AppMonetBanner extends CustomEventNative {
    /**
     * Only the latest inner ad is kept; destroy forwards to it.
     */
    private AppMonetBannerAd bannerAd;

    @Override
    protected CustomEventNative loadNativeAd(@NonNull Context context, @NonNull CustomEventNativeListener listener,
                                             @NonNull Map localExtras, @NonNull Map serverExtras) {
        // The raw-typed override passes its maps on to the generic loadAd through an unchecked
        // conversion.
        return loadAd(context, listener, localExtras, serverExtras);
    }

    protected AppMonetBanner loadAd(@NonNull Context context, @NonNull CustomEventNativeListener listener,
                                    @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) {
        // A missing key fails with UNSPECIFIED. When the key is present, its value must be
        // non-null, because the inner constructor reads its fields.
        if (localExtras.containsKey("request_paramters")) {
            AdRequestParameters parameters = (AdRequestParameters) localExtras.get("request_paramters");
            // Both casts unbox, so a missing or differently boxed entry throws before any ad is
            // built.
            float weight = (float) localExtras.get("network_weight");
            long their_time = (long) localExtras.get("key_native_expire_time");

            bannerAd = new AppMonetBannerAd(context, parameters, weight, their_time, listener);
            bannerAd.load();
        } else {
            listener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
        }
        return this;
    }

    @Override
    protected void destroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    @Override
    public boolean initSdk(Context context) {
        // Returns true whenever the classes are supported, even if reading the meta-data or
        // AppMonet.init threw; those exceptions are only printed. A missing meta-data bundle also
        // ends up in this catch.
        if (isSupport()) {
            try {
                String appID = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData.getString("appmonet.application.id");
                Log.d("Stark.MonetBanner", "initSdk appID = " + appID);
                AppMonet.init(context, new AppMonetConfiguration.Builder()
                        .applicationId(appID)
                        .disableBannerListener(true)
                        .build());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean isSupport() {
        boolean supported = true;
        try {
            Class clazz0 = Class.forName("com.mopub.mobileads.MoPubView");
            Class clazz1 = Class.forName("com.monet.bidder.AppMonet");
            Log.d("Stark.MonetBanner", "AppMonet Banner support class" + clazz0);
            // Requires an API level above 15 and both SDK classes; a missing class throws from
            // Class.forName and reaches the catch instead.
            if (Build.VERSION.SDK_INT <= 15 || null == clazz0 || null == clazz1) {
                supported = false;
            }
        } catch (Exception e) {
            supported = false;
            Log.e("Stark.MonetBanner", "AdmobBanner not support", e);
        }
        return supported;
    }

    /**
     * Owns one MoPub banner request and presents the loaded banner as a StaticNativeAd, with
     * listener callbacks, a timeout and reporting.
     */
    static class AppMonetBannerAd extends StaticNativeAd implements MoPubView.BannerAdListener {
        private boolean destroyed;
        private boolean timedOut;
        @NonNull
        private Context context;
        @NonNull
        private String adUnitId;
        @NonNull
        private CustomEventNativeListener listener;
        @NonNull
        private AdRequestParameters requestParameters;
        @NonNull
        private long timeoutMillis = 15000L;
        /**
         * Created at field initialization, so it binds to the Looper of the thread that constructs
         * the ad.
         */
        private Handler handler = new Handler();
        private ImpressionTracker impressionTracker;
        private StaticNativeViewHolder viewHolder;
        private ViewGroup adChoiceContainer;
        private NativeClickHandler clickHandler;
        private WeakReference<MoPubView> bannerViewRef;

        AppMonetBannerAd(@NonNull Context context, @NonNull AdRequestParameters requestParameters,
                         @NonNull float weight, @NonNull long expireTime, @NonNull CustomEventNativeListener listener) {
            // The application context is kept for reports and click handling, but the MoPubView is
            // built with the caller's context.
            this.context = context.getApplicationContext();
            this.requestParameters = requestParameters;
            this.adUnitId = requestParameters.placementId;
            this.timeoutMillis = requestParameters.timeout;
            this.listener = listener;

            clickHandler = new NativeClickHandler(this.context);
            final MoPubView mopubView = new MoPubView(context);
            mopubView.setAutorefreshEnabled(false);
            mopubView.setAdUnitId(adUnitId);
            mopubView.setBannerAdListener(this);
            // The size is converted from dp to pixels: at density 2.0 the banner is 600x500 px,
            // and at 1.5 it is 450x375 px.
            final float scale = context.getResources().getDisplayMetrics().density;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (300f * scale),
                    (int) (250f * scale));
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            mopubView.setLayoutParams(layoutParams);

            // Only a weak reference is kept, so once the constructor returns the view survives
            // only through other holders, such as its parent after prepare. load, prepare and
            // destroy each check get() for null.
            bannerViewRef = new WeakReference<>(mopubView);

            setWeight(weight);
            setExpireTime(expireTime);

            // Empty placeholder images
            setIconImage(new NativeImage("", null));
            setMainImage(new NativeImage("", null));
        }

        @Override
        public void destroy() {
            // Steps: destroy the view, empty the container, cancel pending callbacks, then mark
            // destroyed and drop the listener so late SDK callbacks are ignored.
            if (bannerViewRef != null && bannerViewRef.get() != null) {
                bannerViewRef.get().destroy();
            }
            if (adChoiceContainer != null) {
                adChoiceContainer.removeAllViews();
                adChoiceContainer = null;
            }
            handler.removeCallbacksAndMessages(null);
            destroyed = true;
            listener = null;
            // The timer key is the event type id concatenated with the placement id.
            EventTimer.getInstance().clearAll(requestParameters.sessionId,
                    CustomEventType.APP_MONET_BANNER.mId + requestParameters.placementId);
            NativeAdCache.removeAd(getTrackKey());
        }

        public void load() {
            EventLogger.reportAdEvent(context, requestParameters, CustomEventType.APP_MONET_BANNER.mId);
            MoPubView bannerView = bannerViewRef.get();
            if (bannerView != null) {
                bannerView.loadAd();
            }
            // Reset so that loading again after destroy re-enables the timeout and failure
            // handling.
            destroyed = false;
            startTimeout();
        }

        private void startTimeout() {
            // Cancels any earlier pending timeout, so only one is armed at a time.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("Stark.Monet.BannerAd", "onTimeout");
                    if (destroyed) {
                        return;
                    }
                    // A late load result is reported as a timeout
                    timedOut = true;
                    if (listener != null) {
                        listener.onNativeAdFailed(NativeErrorCode.NETWORK_TIMEOUT);
                        listener = null;
                    }
                }
            }, timeoutMillis);
            Log.d("Stark.Monet.BannerAd", "mTimeoutDuration = " + timeoutMillis);
        }

        /**
         * After a timeout, the report uses NETWORK_TIMEOUT and carries the real code separately.
         * For example, a later NETWORK_NO_FILL failure is queued as NETWORK_TIMEOUT with the
         * no-fill code as the original, and a late success is queued the same way with RESULT_0K
         * as the original.
         */
        private void reportLoadResult(final int fillCount, final NativeErrorCode errorCode) {
            String originalErrorCode = null;
            NativeErrorCode errorCodeReport = errorCode;
            if (timedOut) {
                originalErrorCode = errorCode.code;
                errorCodeReport = NativeErrorCode.NETWORK_TIMEOUT;
            }
            ReportQueue.add(context, new AdFillEvent(getTrackKey())
                    .withFillInfo(requestParameters, CustomEventType.APP_MONET_BANNER.mId, errorCodeReport, originalErrorCode)
                    .withFillCount(fillCount).withStyle("2"));
        }

        @Override
        public void recordImpression(@NonNull View view) {
            // Notifies the base class, then queues a request event keyed by the track key.
            notifyAdImpressed();

            ReportQueue.add(context, new AdRequestEvent(getTrackKey())
                    .withRequestInfo(requestParameters, CustomEventType.APP_MONET_BANNER.mId, "")
                    .withStyle("2"));
        }

        @Override
        public void recordClick() {
            // Queues the click report; the click itself reaches the base class through
            // onBannerClicked.
            ReportQueue.add(context, new AdShowEvent(getTrackKey())
                    .withAdInfo(requestParameters, "", CustomEventType.APP_MONET_BANNER.mId)
                    .withStyle("2"));
        }

        @Override
        public void prepare(@NonNull StaticNativeViewHolder viewHolder) {
            Log.d("Stark.Monet.BannerAd", "prepare: ");
            try {
                // Any listener on mainView is cleared but none is set again, so clicks come only
                // from the banner's own callback.
                if (clickHandler != null && viewHolder.mainView != null) {
                    clickHandler.clearOnClickListener(viewHolder.mainView);
                }
                this.viewHolder = viewHolder;
                // Only a FrameLayout container receives the banner, and it is emptied first. If
                // the banner is still attached to another parent, addView throws
                // IllegalStateException, which is printed and skipped.
                if (viewHolder.adChoiceViewGroup != null && viewHolder.adChoiceViewGroup instanceof FrameLayout) {
                    adChoiceContainer = this.viewHolder.adChoiceViewGroup;
                    adChoiceContainer.removeAllViews();
                    if (adChoiceContainer.getChildCount() == 0) {
                        try {
                            MoPubView bannerView = bannerViewRef.get();
                            if (bannerView != null) {
                                adChoiceContainer.addView(bannerView);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Created once and anchored on the first mainView; later prepare calls reuse it.
                if (impressionTracker == null) {
                    impressionTracker = new ImpressionTracker(viewHolder.mainView);
                }

                // The container is tracked even when it is not a FrameLayout and received no
                // banner.
                if (viewHolder.adChoiceViewGroup != null) {
                    impressionTracker.addView(viewHolder.adChoiceViewGroup, this);
                }
            } catch (Exception e) {
                Log.e("Stark.Monet.BannerAd", "prepare error", e);
            }
        }

        @Override
        public void prepare(@NonNull StaticNativeViewHolder viewHolder, List<View> clickableViews) {
            // clickableViews is ignored; binding is the same as with the single-argument prepare.
            prepare(viewHolder);
        }

        @Override
        public void clear(@NonNull View view) {
            // A ViewGroup passed in loses all of its children; otherwise the remembered ad-choice
            // container is emptied instead.
            viewHolder = null;
            if (view != null && view instanceof ViewGroup) {
                ((ViewGroup) view).removeAllViews();
            } else if (adChoiceContainer != null && adChoiceContainer instanceof ViewGroup) {
                adChoiceContainer.removeAllViews();
            }
        }

        @Override
        public void onBannerLoaded(MoPubView banner) {
            // Tags the ad with its type, timestamp and request, caches it, queues a fill report,
            // notifies the listener if one is still set, then cancels the timeout. If the timeout
            // already fired, the listener is null, but caching and reporting still happen.
            List<StaticNativeAd> staticNativeAdList = new ArrayList<>();

            setCustomEventType(CustomEventType.APP_MONET_BANNER);
            setTimestamp(System.currentTimeMillis());
            setRequestParameter(requestParameters);
            staticNativeAdList.add(this);
            NativeAdCache.cacheAd(this);
            reportLoadResult(0, NativeErrorCode.RESULT_0K);
            if (listener != null) {
                listener.onNativeAdLoaded(staticNativeAdList);
            }
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
            Log.d("Stark.Monet.BannerAd", "onBannerFailed  errorCode = " + errorCode);
            // A failure arriving after destroy is ignored, and the pending timeout is cancelled
            // before the error is mapped.
            if (destroyed) {
                return;
            }
            handler.removeCallbacksAndMessages(null);
            // WARMUP counts as no fill, and any MoPub code not listed stays UNSPECIFIED.
            NativeErrorCode adapterErrorCode = NativeErrorCode.UNSPECIFIED;
            switch (errorCode) {
                case NETWORK_NO_FILL:
                case WARMUP:
                case NO_FILL:
                    adapterErrorCode = NativeErrorCode.NETWORK_NO_FILL;
                    break;
                case NETWORK_TIMEOUT:
                    adapterErrorCode = NativeErrorCode.NETWORK_TIMEOUT;
                    break;
                case NETWORK_INVALID_STATE:
                    adapterErrorCode = NativeErrorCode.SERVER_ERROR;
                    break;
                case ADAPTER_CONFIGURATION_ERROR:
                    adapterErrorCode = NativeErrorCode.INTERNAL_ERROR;
                    break;
                case SERVER_ERROR:
                    adapterErrorCode = NativeErrorCode.SERVER_ERROR;
                    break;
                case NO_CONNECTION:
                    adapterErrorCode = NativeErrorCode.CONNECTION_ERROR;
                    break;
            }
            // The listener is dropped after the first failure, so neither the timeout nor a later
            // callback can notify it again.
            if (listener != null) {
                listener.onNativeAdFailed(adapterErrorCode);
                listener = null;
            }
            reportLoadResult(0, adapterErrorCode);
        }

        @Override
        public void onBannerClicked(MoPubView banner) {
            notifyAdClicked();
        }

        @Override
        public boolean isBannerType() {
            // Marks this ad as a banner, unlike the image-based native ads that share the
            // StaticNativeAd type.
            return true;
        }

        @Override
        public void onBannerExpanded(MoPubView banner) {

        }

        @Override
        public void onBannerCollapsed(MoPubView banner) {

        }
    }
}
