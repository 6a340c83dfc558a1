/*
 * Adapts myTarget native ads to the CustomEventNative contract. loadNativeAd checks the extras and
 * creates MyTargetNativeAd, which requests through the SDK's NativeAd using a slot id parsed from
 * placementId. It acts both as the SDK listener and as the StaticNativeAd returned to the caller.
 * A load counts as successful only when the ad has a main image URL. prepare sets up impression
 * tracking and click routing and registers views with the SDK, and impressions and clicks are
 * forwarded to the SDK's handleShow and handleClick.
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

import com.my.target.common.models.ImageData;
import com.my.target.nativeads.NativeAd;

import java.util.List;
import java.util.Map;

import org.galvalor.stark.bodensee.EventLogger;
import org.galvalor.stark.bodensee.EventTimer;
import org.galvalor.stark.bodensee.NativeAdCache;
import org.galvalor.stark.bodensee.ReportQueue;
import org.galvalor.stark.bodensee.report.AdRequestEvent;
import org.galvalor.stark.bodensee.report.AdShowEvent;
import org.galvalor.stark.nativeads.CustomEventNative;
import org.galvalor.stark.nativeads.CustomEventType;
import org.galvalor.stark.nativeads.NativeClickHandler;
import org.galvalor.stark.nativeads.NativeErrorCode;
import org.galvalor.stark.nativeads.NativeImageHelper;
import org.galvalor.stark.nativeads.StaticNativeAd;
import org.galvalor.stark.nativeads.StaticNativeViewHolder;
import org.galvalor.stark.nativeads.impression.ImpressionTracker;
import org.galvalor.stark.nativeads.AdRequestParameters;

/**
 * MyTarget Native
 */

public class MyTargetNative extends CustomEventNative {
    /**
     * Updated on every load; the inner ad passes this outer context, not its own, to the SDK's
     * NativeAd.
     */
    private Context context;
    /**
     * Latest inner ad, destroyed through destroy(); a new load replaces it.
     */
    private MyTargetNativeAd adLoader;

    /**
     * A missing key, a null parameter object or an empty placementId reports
     * NETWORK_INVALID_PARAMETER. The weight and expiry casts unbox, so absent entries throw.
     * Returns this on every path.
     */
    @Override
    protected CustomEventNative loadNativeAd(@NonNull Context context,
                                             @NonNull CustomEventNativeListener listener, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> extras) {
        this.context = context;
        if (localExtras.containsKey("request_paramters")) {
            AdRequestParameters requestParameters = (AdRequestParameters) localExtras.get("request_paramters");
            if (requestParameters != null && !TextUtils.isEmpty(requestParameters.placementId)) {
                float weight = (float) localExtras.get("network_weight");
                long expireTime = (long) localExtras.get("key_native_expire_time");
                adLoader = new MyTargetNativeAd(context, requestParameters, weight, expireTime, listener);
                adLoader.load();
            } else {
                listener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_PARAMETER);
            }
        } else {
            listener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_PARAMETER);
        }
        return this;
    }


    /**
     * A missing SDK class makes Class.forName throw, and that is caught, so the result is false; a
     * loaded class gives true.
     */
    @Override
    protected boolean isSupport() {
        try {
            Class nativeAdClass = Class.forName("com.my.target.nativeads.NativeAd");
            Log.d("MyTargetNative", "MyTargetNative support class" + nativeAdClass);
            if (nativeAdClass != null) {
                return true;
            }
        } catch (Exception e) {
            Log.e("MyTargetNative", "MyTargetNative not support", e);
        }
        return false;
    }

    /**
     * Forwards to the current inner ad, if one was created.
     */
    @Override
    protected void destroy() {
        if (adLoader != null) {
            adLoader.destroy();
        }
    }


    /**
     * myTarget Static Native Ad.
     */
    private class MyTargetNativeAd extends StaticNativeAd implements
            NativeAd.NativeAdListener {
        private AdRequestParameters requestParams;
        private NativeAd nativeAd;
        private NativeClickHandler clickHandler;

        private Context context;
        /**
         * Parsed from placementId; a non-numeric id is swallowed and leaves the int default 0. For
         * example, "12345" gives 12345 and "abc" gives 0.
         */
        private int slotId;
        private CustomEventNativeListener listener;
        /**
         * Overwritten unconditionally from requestParams.timeout in the constructor.
         */
        private long timeoutMs = 15 * 1000;
        private Handler handler;
        private boolean clickTrackingEnabled;
        private boolean trackingEnabled;
        private boolean timedOut;
        private ImpressionTracker impressionTracker;
        private float weight;
        private long expireTime;

        /**
         * Passes the request parameters to the base class so its own reporting can use them.
         */
        public MyTargetNativeAd(Context context,
                                @NonNull AdRequestParameters requestParams,
                                @NonNull float weight,
                                @NonNull long expireTime,
                                @NonNull CustomEventNativeListener customEventNativeListener) {
            this.clickHandler = new NativeClickHandler(context);
            this.requestParams = requestParams;
            try {
                this.slotId = Integer.valueOf(requestParams.placementId);
            } catch (Exception e) {
            }
            this.context = context;
            this.timeoutMs = requestParams.timeout;
            this.weight = weight;
            this.expireTime = expireTime;
            this.clickTrackingEnabled = requestParams.prepareBanner;
            this.trackingEnabled = requestParams.prepareIcon;
            this.listener = customEventNativeListener;
            this.handler = new Handler();
            setRequestParameter(this.requestParams);
        }


        /**
         * The SDK listener is attached before load so no callback is missed, and the timeout
         * starts after the request is sent.
         */
        void load() {
            EventLogger.reportAdEvent(context, requestParams, CustomEventType.MY_TARGET_NATIVE.mId);
            nativeAd = new NativeAd(slotId, MyTargetNative.this.context);
            // Images are not auto-loaded; the main image is loaded from its url when the views are bound.
            nativeAd.setAutoLoadImages(false);
            nativeAd.setListener(this);
            nativeAd.load();
            startTimeout();
        }

        /**
         * There is no destroyed check here: the runnable reports NETWORK_TIMEOUT whenever the
         * listener is still set, and afterwards clears it.
         */
        private void startTimeout() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i("MyTargetNative", "timeout..");
                    timedOut = true;
                    if (listener != null) {
                        listener.onNativeAdFailed(NativeErrorCode.NETWORK_TIMEOUT);
                        listener = null;
                    }
                }
            }, timeoutMs);

        }

        /**
         * Routes main-view clicks through clickHandler to this ad. Unlike the list variant, it
         * registers no view with the SDK.
         */
        @Override
        public void prepare(@Nullable StaticNativeViewHolder staticNativeViewHolder) {
            super.prepare(staticNativeViewHolder);
            bindViews(staticNativeViewHolder);

            if (clickHandler != null && staticNativeViewHolder.mainView != null) {
                clickHandler.clearOnClickListener(staticNativeViewHolder.mainView);
                clickHandler.setOnClickListener(staticNativeViewHolder.mainView, this);
            }
        }


        /**
         * With a non-empty list, each view is registered with the SDK and gets the click handler;
         * otherwise only the main view does. Nothing is bound when clickHandler or mainView is
         * null.
         */
        @Override
        public void prepare(@NonNull StaticNativeViewHolder staticNativeViewHolder, List<View> list) {
            super.prepare(staticNativeViewHolder, list);
            bindViews(staticNativeViewHolder);

            if (clickHandler != null && staticNativeViewHolder.mainView != null) {
                clickHandler.clearOnClickListener(staticNativeViewHolder.mainView);
                if (list != null && list.size() > 0) {
                    for (View view : list) {
                        if (nativeAd != null) {
                            nativeAd.registerView(view);
                        }
                    }
                    clickHandler.setOnClickListener(list, this);
                } else {
                    if (nativeAd != null) {
                        nativeAd.registerView(staticNativeViewHolder.mainView);
                    }
                    clickHandler.setOnClickListener(staticNativeViewHolder.mainView, this);
                }
            }
        }

        /**
         * The tracker is created once, rooted at the first holder's main view. Only one view is
         * tracked: media view first, then main image view, then title view. The media container is
         * emptied and given a center-cropped, full-size ImageView for the main image.
         */
        private void bindViews(@Nullable StaticNativeViewHolder staticNativeViewHolder) {
            Log.d("MyTargetNative", "prepare");
            if (impressionTracker == null) {
                impressionTracker = new ImpressionTracker(staticNativeViewHolder.mainView);
            }
            if (staticNativeViewHolder.mediaView != null) {
                impressionTracker.addView(staticNativeViewHolder.mediaView, this);
            } else if (staticNativeViewHolder.mainImageView != null) {
                impressionTracker.addView(staticNativeViewHolder.mainImageView, this);
            } else if (staticNativeViewHolder.titleView != null) {
                impressionTracker.addView(staticNativeViewHolder.titleView, this);
            }

            if (staticNativeViewHolder.mediaView != null && staticNativeViewHolder.mediaView != null) {
                staticNativeViewHolder.mediaView.removeAllViews();
                ImageView imageView = new ImageView(staticNativeViewHolder.mediaView.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(lps);
                staticNativeViewHolder.mediaView.addView(imageView);
                if (getMainImage() != null) {
                    NativeImageHelper.loadImageView(getMainImage(), imageView);
                }
            }
        }

        @Override
        public void recordImpression(View view) {
            if (nativeAd != null) {
                nativeAd.handleShow();
            }

            notifyAdImpressed();
            ReportQueue.add(context, new AdRequestEvent(getTrackKey()).withRequestInfo(requestParams, getCustomEventType().mId, getAdId()).withStyle("0"));
        }

        @Override
        public void handleClick(@Nullable View view) {
            Log.i("MyTargetNative", "handleClick");
            if (nativeAd != null) {
                nativeAd.handleClick(view);
            }

            notifyAdClicked();
        }

        @Override
        public void recordClick() {
            ReportQueue.add(context, new AdShowEvent(getTrackKey()).withAdInfo(requestParams, getAdId(), getCustomEventType().mId).withAd(this).withStyle("0"));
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
        public void destroy() {
            super.destroy();
            if (impressionTracker != null) {
                impressionTracker.destroy();
            }
            if (nativeAd != null) {
                nativeAd.unregisterView();
            }
            NativeAdCache.removeAd(getTrackKey());
            EventTimer.getInstance().clearAll(requestParams.sessionId, CustomEventType.MY_TARGET_NATIVE.mId + slotId);
        }

        @Override
        public void onLoad(@NonNull NativeAd loadedAd) {
            Log.i("MyTargetNative", "onLoad");

            if (timedOut || handler == null) {
                return;
            }

            if (listener == null) {
                return;
            }

            // Check if main image is OK
            ImageData image = loadedAd.getImage();
            // A missing image object and an image without a URL both lead to the failure branch.
            String imageUrl = image == null ? null : image.getUrl();
            if (imageUrl != null) {

                setMainImageUrl(imageUrl);

                handler.removeCallbacksAndMessages(null);
                setCallToAction(loadedAd.getCtaText());

                ImageData icon = loadedAd.getIcon();
                if (icon != null) {
                    setIconImageUrl(icon.getUrl());
                }
                setTitle(loadedAd.getTitle());
                setText(loadedAd.getDescription());

                String clickUrl = loadedAd.getClickUrl();
                setClickDestinationUrl(clickUrl);
                // The same click URL serves as both the click destination and the AdChoices
                // click-through.
                setAdChoiceIconClickThroughUrl(clickUrl);

                setCustomEventType(CustomEventType.MY_TARGET_NATIVE);
                setWeight(weight);
                setExpireTime(expireTime);
                listener.onNativeAdLoaded(java.util.Collections.singletonList(this));
                listener = null;
            } else {
                listener.onNativeAdFailed(NativeErrorCode.CONNECTION_ERROR);
                listener = null;
            }
        }

        @Override
        public void onNoAd(@NonNull String reason, NativeAd nativeAd) {

            if (timedOut || handler == null) {
                return;
            }
            if (listener == null) {
                return;
            }
            NativeErrorCode nativeErrorCode = NativeErrorCode.UNSPECIFIED;

            if (TextUtils.equals(reason, "No ad")) {
                nativeErrorCode = NativeErrorCode.CONNECTION_ERROR;
            }

            handler.removeCallbacksAndMessages(null);
            listener.onNativeAdFailed(nativeErrorCode);
            listener = null;
        }

        @Override
        public void onClick(NativeAd nativeAd) {
            Log.i("MyTargetNative", "onClick");

            notifyAdClicked();
        }

        @Override
        public void onShow(NativeAd nativeAd) {
            Log.i("MyTargetNative", "onShow");

        }
    }

}
