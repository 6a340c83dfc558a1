/*
 * Wraps an ad loaded through AppLovinHelper so it can be used as one of the project's custom
 * native events. loadNativeAd reads the request parameters, weight and expiry from localExtras,
 * builds an AppLovinNativeAd and starts its load. The load logs the request, asks the helper for
 * the placement and arms a timeout that fails the listener with NETWORK_TIMEOUT. prepare binds the
 * host views, tracks impressions with an ImpressionTracker and routes clicks through
 * NativeClickHandler. Impressions and clicks go to AdEventHandler and are queued in ReportQueue,
 * and destroy on the outer class forwards to the inner ad.
 */
package org.galvalor.stark.nativeads.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.applovin.api.AdEventHandler;
import com.applovin.api.AppLovinHelper;

import java.util.List;
import java.util.Map;

import org.galvalor.stark.bodensee.EventLogger;
import org.galvalor.stark.bodensee.EventTimer;
import org.galvalor.stark.bodensee.NativeAdCache;
import org.galvalor.stark.bodensee.ReportQueue;
import org.galvalor.stark.bodensee.report.AdRequestEvent;
import org.galvalor.stark.bodensee.report.AdShowEvent;
import org.galvalor.stark.nativeads.AdRequestParameters;
import org.galvalor.stark.nativeads.CustomEventNative;
import org.galvalor.stark.nativeads.CustomEventType;
import org.galvalor.stark.nativeads.NativeClickHandler;
import org.galvalor.stark.nativeads.NativeErrorCode;
import org.galvalor.stark.nativeads.NativeImageHelper;
import org.galvalor.stark.nativeads.StaticNativeAd;
import org.galvalor.stark.nativeads.StaticNativeViewHolder;
import org.galvalor.stark.nativeads.impression.ImpressionTracker;

/**
 * Keeps only the inner ad from the latest loadNativeAd call, so destroy reaches that one; a second
 * load replaces the reference.
 */
public class AppLovinNative extends CustomEventNative {
    private Context context;
    private AppLovinNativeAd ad;

    @Override
    protected CustomEventNative loadNativeAd(@NonNull Context context, @NonNull CustomEventNativeListener listener,
                                             @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) {

        this.context = context;

        // A missing key, a null parameters object or an empty placementId all fail the listener
        // with NETWORK_INVALID_PARAMETER before any request is made.
        if (localExtras.containsKey("request_paramters")) {
            AdRequestParameters parameters = (AdRequestParameters) localExtras.get("request_paramters");
            if (parameters == null || TextUtils.isEmpty(parameters.placementId)) {
                listener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_PARAMETER);
            } else {
                // The casts unbox, so the extras must hold a Float and a Long: a missing entry
                // throws NullPointerException, and a differently boxed number throws
                // ClassCastException.
                float weight = (float) localExtras.get("network_weight");
                long their_time = (long) localExtras.get("key_native_expire_time");
                ad = new AppLovinNativeAd(context, parameters, weight, their_time, listener);
                ad.load();
            }
        } else {
            listener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_PARAMETER);
        }
        // Returned on every path; success or failure reaches the caller only through the listener.
        return this;
    }

    @Override
    protected boolean isSupport() {
        // Support depends on whether the SDK class can be loaded: Class.forName throws for a
        // missing class, and the catch then yields false.
        boolean supported = true;
        try {
            Class clazz = Class.forName("com.applovin.api.entity.AppLovinAd");
            Log.d("AppLovinNative", "AppLovinNative support class" + clazz);
            if (null == clazz) {
                supported = false;
            }
        } catch (Exception e) {
            supported = false;
            Log.e("AppLovinNative", "AppLovinNative not support", e);
        }
        return supported;
    }


    @Override
    protected void destroy() {
        // ad is still null if loadNativeAd failed its checks or was never called.
        if (ad != null) {
            ad.destroy();
        }
    }

    /**
     * Holds one AppLovin placement request together with the view binding, impression tracking,
     * click routing and reporting for the ad it shows.
     */
    static class AppLovinNativeAd extends StaticNativeAd implements AppLovinHelper.AdCallback {
        private String adUnitId;
        private boolean destroyed;
        private Context context;
        private CustomEventNativeListener listener;
        private AdRequestParameters requestParameters;
        private NativeClickHandler clickHandler;
        /**
         * Default of 15 seconds, used unless the request gives a positive timeout.
         */
        private long timeoutMillis = 15000L;
        private Handler handler;
        private String adId;
        private String clickId;
        private float weight;
        private long expireTime;
        private boolean timedOut;
        private AppLovinHelper appLovinHelper;
        private ImpressionTracker impressionTracker;

        private boolean useBanner;
        private boolean useCache;

        public AppLovinNativeAd(Context context, @NonNull AdRequestParameters parameters,
                                @NonNull float weight, @NonNull long expireTime, @NonNull CustomEventNativeListener listener) {
            this.context = context;
            this.requestParameters = parameters;
            this.clickHandler = new NativeClickHandler(context);
            this.adUnitId = parameters.placementId;
            // For example, a timeout of 0 or -1 keeps 15000 ms, and 8000 gives an 8-second
            // timeout.
            if (parameters.timeout > 0) {
                timeoutMillis = parameters.timeout;
            }
            this.weight = weight;
            this.expireTime = expireTime;

            this.useCache = parameters.prepareBanner;
            this.useBanner = parameters.prepareIcon;
            this.listener = listener;

            // The no-argument Handler binds to the constructing thread's Looper, so the
            // constructor must run on a thread that has one; the timeout runnable runs there.
            handler = new Handler();
            appLovinHelper = new AppLovinHelper();
        }

        /**
         * Logs the request first, then asks the helper, then arms the timeout, so the timer counts
         * from the moment the request is sent.
         */
        void load() {
            EventLogger.reportAdEvent(context, requestParameters, CustomEventType.APP_LOVIN_NATIVE.mId);
            appLovinHelper.loadAd(context, adUnitId, this);
            startTimeout();
        }

        private void startTimeout() {
            // On expiry, marks timedOut and fails the listener once, then nulls it so no later
            // callback reaches the caller. Because destroy also nulls the listener, a timeout that
            // fires after destroy does not notify anyone.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i("AppLovinNative", "timeout..");
                    timedOut = true;
                    if (listener != null) {
                        listener.onNativeAdFailed(NativeErrorCode.NETWORK_TIMEOUT);
                        listener = null;
                    }
                }
            }, timeoutMillis);
        }

        @Override
        public void prepare(@Nullable StaticNativeViewHolder viewHolder) {
            // bindViews reads viewHolder fields directly, so despite @Nullable the holder must be
            // non-null.
            super.prepare(viewHolder);
            bindViews(viewHolder);
            // The listener this code set earlier on mainView is cleared before this ad is
            // registered again, so repeated prepare calls rebind it instead of adding more.
            if (clickHandler != null && viewHolder.mainView != null) {
                clickHandler.clearOnClickListener(viewHolder.mainView);
                clickHandler.setOnClickListener(viewHolder.mainView, this);
            }
        }

        private void bindViews(@Nullable StaticNativeViewHolder viewHolder) {
            Log.d("AppLovinNative", "prepare");
            // Created once and anchored on the first mainView seen; later prepare calls reuse it.
            if (impressionTracker == null) {
                impressionTracker = new ImpressionTracker(viewHolder.mainView);
            }

            // Only one view is tracked, chosen in the order media view, main image, title; if none
            // is present, nothing is added.
            if (viewHolder.mediaView != null) {
                impressionTracker.addView(viewHolder.mediaView, this);
            } else if (viewHolder.mainImageView != null) {
                impressionTracker.addView(viewHolder.mainImageView, this);
            } else if (viewHolder.titleView != null) {
                impressionTracker.addView(viewHolder.titleView, this);
            }


            // Replaces the media container's children with a fresh center-cropped ImageView
            // filling it; the main image is loaded into it only when one is set.
            if (viewHolder.mediaView != null) {
                viewHolder.mediaView.removeAllViews();
                ImageView mediaView = new ImageView(viewHolder.mediaView.getContext());
                mediaView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mediaView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                viewHolder.mediaView.addView(mediaView);
                if (getMainImage() != null) {
                    NativeImageHelper.loadImageView(getMainImage(), mediaView);
                }
            }
        }

        @Override
        public void prepare(@NonNull StaticNativeViewHolder viewHolder, List<View> clickableViews) {
            super.prepare(viewHolder, clickableViews);
            bindViews(viewHolder);
            if (clickHandler != null && viewHolder.mainView != null) {
                clickHandler.clearOnClickListener(viewHolder.mainView);
                // A non-empty clickableViews list takes the click listener; a null or empty list
                // falls back to mainView.
                if (clickableViews != null && clickableViews.size() > 0) {
                    clickHandler.setOnClickListener(clickableViews, this);
                } else {
                    clickHandler.setOnClickListener(viewHolder.mainView, this);
                }
            }
        }

        @Override
        public void recordImpression(View view) {
            Log.d("AppLovinNative", "recordImpression");
            // Reports to the SDK by adId, notifies the base class, then queues a request event
            // keyed by the track key.
            AdEventHandler.reportImpression(context, adId);
            notifyAdImpressed();

            ReportQueue.add(context, new AdRequestEvent(getTrackKey())
                    .withRequestInfo(requestParameters, CustomEventType.APP_LOVIN_NATIVE.mId, "").withStyle("0"));
        }

        @Override
        public void handleClick(@Nullable View view) {
            Log.i("AppLovinNative", "handleClick");
            // The SDK receives clickId, and then the base class is notified of the click.
            AdEventHandler.handleClick(context, clickId);
            notifyAdClicked();
        }

        @Override
        public void recordClick() {
            // Queues the click report as an AdShowEvent carrying this ad.
            ReportQueue.add(context, new AdShowEvent(getTrackKey()).withAdInfo(requestParameters, "",
                    CustomEventType.APP_LOVIN_NATIVE.mId).withAd(this).withStyle("0"));
        }

        @Override
        public void clear(View view) {
            // Detaches impression tracking and the click listener from the given view, leaving the
            // ad usable for a later prepare.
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
            super.destroy();
            if (impressionTracker != null) {
                impressionTracker.destroy();
            }
            // Marks the ad destroyed and drops the listener. It then clears timers keyed by the
            // event type id concatenated with the unit id, and removes the cache entry under the
            // track key.
            destroyed = true;
            listener = null;
            EventTimer.getInstance().clearAll(requestParameters.sessionId, CustomEventType.APP_LOVIN_NATIVE.mId + adUnitId);
            NativeAdCache.removeAd(getTrackKey());
        }
    }

}
