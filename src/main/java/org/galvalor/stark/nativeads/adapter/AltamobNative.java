/*
 * Adapts the Altamob (com.mobi.sdk) native SDK to the native-ad pipeline. loadNativeAd fails at
 * once below API 16 or when the placement id is missing or empty. Otherwise it builds an
 * AltamobNativeAd, which logs the request, starts an ADNatived load with itself as the listener
 * and arms a timeout that fails the listener once. When the ad is shown, prepare or bindViews
 * registers a view for impression tracking, hands clickable views to the SDK and fills the media
 * view with the main image. destroy releases the tracker, drops the listener and clears timer and
 * cache entries keyed by this ad.
 */
package org.galvalor.stark.nativeads.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mobi.sdk.AD;
import com.mobi.sdk.ADNatived;
import com.mobi.sdk.ADSDK;
import com.mobi.sdk.NativedADListener;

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
import org.galvalor.stark.nativeads.NativeErrorCode;
import org.galvalor.stark.nativeads.NativeImageHelper;
import org.galvalor.stark.nativeads.StaticNativeAd;
import org.galvalor.stark.nativeads.StaticNativeViewHolder;
import org.galvalor.stark.nativeads.impression.ImpressionTracker;

public class AltamobNative extends CustomEventNative {

    private AltamobNativeAd adImpl;

    /**
     * Initializes the SDK singleton only on API 16 or later, and logs any exception instead of
     * throwing it.
     */
    private void initAltamob(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= 16) {
                ADSDK.getInstance(context).init();
            }
            Log.i("AltamobNative", "initAltamob");
        } catch (Exception e) {
            Log.e("AltamobNative", "InitError",e);
        }
    }

    @Override
    protected CustomEventNative loadNativeAd(@NonNull Context context,
                                             @NonNull CustomEventNativeListener customEventNativeListener,
                                             @NonNull Map<String, Object> localExtras,
                                             @NonNull Map<String, String> serverExtras) {
        Log.d("AltamobNative", "loadNativeAd: try load bat native");
        // The API level check runs before any extras are read, so old devices fail with
        // SDK_VERSION_NOT_SUPPORT whatever the parameters.
        if (Build.VERSION.SDK_INT < 16) {
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.SDK_VERSION_NOT_SUPPORT);
            return this;
        }
        if (localExtras.containsKey("request_paramters")) {
            AdRequestParameters adRequestParameters = (AdRequestParameters) localExtras.get("request_paramters");
            // A null parameter object and an empty placement id both fail with
            // NETWORK_INVALID_PARAMETER, and no ad is created.
            if (adRequestParameters == null || TextUtils.isEmpty(adRequestParameters.placementId)) {
                Log.d("AltamobNative", "loadNativeAd: Invalid parameter:parameter==null||placementId==null");
                customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_PARAMETER);
            } else {
                // Assumes the weight and expire time keys come with request_paramters; casting a
                // missing value throws NullPointerException while unboxing.
                float weight = (float) localExtras.get("network_weight");
                long expireTime = (long) localExtras.get("key_native_expire_time");
                String placementId = adRequestParameters.placementId;
                String realPlacementId = adRequestParameters.realPlacementId;

                Log.d("AltamobNative", "loadNativeAd: weight : " + weight);
                Log.d("AltamobNative", "loadNativeAd: expireTime : " + expireTime);
                Log.d("AltamobNative", "loadNativeAd: placementId : " + placementId);
                Log.d("AltamobNative", "loadNativeAd: realPlacementId : " + realPlacementId);
                // The context is passed on as given and stored in the ad's appContext field
                // unchanged.
                adImpl = new AltamobNativeAd(context, adRequestParameters, weight, expireTime, customEventNativeListener);
                adImpl.startLoad();
                Log.d("AltamobNative", "isPersonalizedAdEnable " + isPersonalizedAdEnable());
            }
        } else {
            Log.d("AltamobNative", "loadNativeAd: Invalid parameter:localExtras not containsKey(DataKeys.KEY_REQUEST_PARAMETER)");
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_PARAMETER);
        }
        return this;
    }

    @Override
    public boolean initSdk(Context context) {
        Log.i("AltamobNative", "initSdk: ");
        // Initialization is attempted only when the SDK class is present, but true is returned
        // either way.
        if (isSupport()) {
            try {
                initAltamob(context);
            } catch (Exception e) {
                Log.i("AltamobNative", "initSdk: " + e);
            }
        }
        return true;
    }

    @Override
    protected boolean isSupport() {
        try {
            // Class.forName throws when the SDK is absent, so the catch is the path that returns
            // false.
            Class adNativeClass = Class.forName("com.mobi.sdk.ADNatived");
            Log.d("AltamobNative", "AltamobNative support class" + adNativeClass);
            if (adNativeClass != null) {
                return true;
            }
        } catch (Exception e) {
            Log.e("AltamobNative", "AltamobNative not support", e);
        }
        return false;
    }

    /**
     * Releases nothing at this level, and adImpl is left as it is.
     */
    @Override
    protected void destroy() {

    }


    private static class AltamobNativeAd extends StaticNativeAd implements NativedADListener {

        private ADNatived nativeAd;
        /**
         * Must be non-null, together with nativeAd, before bindViews will register any views with
         * the SDK.
         */
        private AD ad;
        private ImpressionTracker impressionTracker;

        private boolean destroyed;
        private boolean timedOut;
        /**
         * The default is replaced in the constructor by the request's timeout, in milliseconds.
         */
        private long timeoutDuration = 15 * 1000;
        private AdRequestParameters requestParameter;
        private String placementId;
        private boolean autoDownload;
        private boolean autoPlay;
        private Context appContext;
        private float weight;
        private long expireTime;
        private CustomEventNativeListener listener;
        private Handler handler;

        public AltamobNativeAd(Context appContext,
                               AdRequestParameters adRequestParameters, float weight, long expireTime,
                               CustomEventNativeListener customEventNativeListener) {
            this.requestParameter = adRequestParameters;
            this.placementId = adRequestParameters.placementId;
            this.autoDownload = adRequestParameters.prepareIcon;
            this.autoPlay = adRequestParameters.prepareBanner;
            this.appContext = appContext;
            this.timeoutDuration = adRequestParameters.timeout;
            this.weight = weight;
            this.expireTime = expireTime;
            this.listener = customEventNativeListener;
            this.handler = new Handler();
            // Parameters are attached at construction, so the track key and reports have them
            // before any load callback.
            setRequestParameter(this.requestParameter);
        }

        public void startLoad() {
            //Report Adrequest
            EventLogger.reportAdEvent(appContext, requestParameter, CustomEventType.ALTAMOB_NATIVE.mId);
            nativeAd = new ADNatived(appContext, placementId, 1);
            nativeAd.loadAd(this);
            // The timeout starts after loadAd is issued, so the countdown measures from the
            // request.
            scheduleTimeout();
        }


        @Override
        public void recordImpression(View view) {
            //Report Adshow
            ReportQueue.add(appContext, new AdRequestEvent(getTrackKey())
                    .withRequestInfo(requestParameter, CustomEventType.ALTAMOB_NATIVE.mId, "")
                    .withStyle("0"));
            Log.d("AltamobNative", "recordImpression");
        }

        @Override
        public void clear(View view) {
            super.clear(view);
            if (impressionTracker != null) {
                impressionTracker.clear();
            }
        }

        private void scheduleTimeout() {
            // Does not check destroyed, but destroy nulls the listener, so a timeout firing later
            // only sets timedOut.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i("AltamobNative", "timeout..");
                    timedOut = true;
                    if (listener != null) {
                        listener.onNativeAdFailed(NativeErrorCode.NETWORK_TIMEOUT);
                        listener = null;
                    }
                }
            }, timeoutDuration);
        }

        @Override
        public void destroy() {
            super.destroy();
            if (impressionTracker != null) {
                impressionTracker.destroy();
            }
            destroyed = true;
            listener = null;
            // Timers are keyed by session id plus the type id concatenated with the placement id,
            // so only this network's timers for this placement are cleared.
            EventTimer.getInstance().clearAll(requestParameter.sessionId, CustomEventType.ALTAMOB_NATIVE.mId + placementId);
            // Drops this ad from the shared cache under the same track key its reports use.
            NativeAdCache.removeAd(getTrackKey());
        }

        @Override
        public void prepare(@Nullable StaticNativeViewHolder holder) {
            super.prepare(holder);
            // The holder's own view list is used as the clickable views.
            bindViews(holder, holder.getViewList());
        }

        private void bindViews(@Nullable StaticNativeViewHolder holder, List<View> clickableViewList) {
            Log.d("AltamobNative", "prepare");
            // The tracker is created once, on the first holder's main view.
            if (impressionTracker == null) {
                impressionTracker = new ImpressionTracker(holder.mainView);
            }
            // Only one view is tracked for impressions, chosen in this order: media view, then
            // main image, then title.
            if (holder.mediaView != null) {
                impressionTracker.addView(holder.mediaView, this);
            } else if (holder.mainImageView != null) {
                impressionTracker.addView(holder.mainImageView, this);
            } else if (holder.titleView != null) {
                impressionTracker.addView(holder.titleView, this);
            }
            if (nativeAd != null && ad != null) {
                // A non-empty clickable list is registered with the SDK; a null or empty list
                // falls back to the whole main view.
                if (clickableViewList != null && clickableViewList.size() > 0) {
                    nativeAd.registerViewForInteraction(ad, clickableViewList);
                } else {
                    nativeAd.registerViewForInteraction(ad, holder.mainView);
                }
            }
            // Any content in the media view is replaced by a centre-cropped ImageView filling it,
            // loaded with the main image when there is one.
            if (holder.mediaView != null) {
                holder.mediaView.removeAllViews();
                ImageView coverView = new ImageView(holder.mediaView.getContext());
                coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                coverView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                holder.mediaView.addView(coverView);
                if (getMainImage() != null) {
                    NativeImageHelper.loadImageView(getMainImage(), coverView);
                }
            }
        }

        @Override
        public void recordClick() {
            // The click report carries the ad itself through withAd and uses style "0", the same
            // as the impression report.
            super.recordClick();
            //Report Adclick
            ReportQueue.add(appContext, new AdShowEvent(getTrackKey())
                    .withAdInfo(requestParameter, "", CustomEventType.ALTAMOB_NATIVE.mId)
                    .withAd(this)
                    .withStyle("0"));
        }

        @Override
        public void prepare(@NonNull StaticNativeViewHolder holder, List<View> clickableViewList) {
            super.prepare(holder, clickableViewList);
            // Binds with the caller's list instead of the holder's, and that list falls back to
            // the main view when it is empty.
            bindViews(holder, clickableViewList);
        }
    }

}
