/*
 * Adapts the MobPower SDK to the CustomEventNative contract. loadNativeAd checks the request
 * extras and builds a MobPowerNativeAd, which both requests the ad through NativeAds and is the
 * StaticNativeAd handed back to the caller. The inner ad is its own SDK listener: a load success
 * or a Handler timeout reports to the CustomEventNativeListener and then clears it, while a load
 * error reports without clearing it. The upload data level follows the personalized-ad flag, both
 * when the SDK is initialized and before each load. prepare registers the main view with the SDK
 * and starts impression tracking, and destroy releases the SDK object and drops the ad from
 * NativeAdCache.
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

import com.mobpower.api.Ad;
import com.mobpower.api.AdListener;
import com.mobpower.api.SDK;
import com.mobpower.nativeads.api.NativeAds;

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
import org.galvalor.stark.metadata.MetaDataUtils;

public class MobPowerNative extends CustomEventNative {
    private static final String TAG = "Stark.MobPowerNative";

    private Context context;
    /**
     * Holds the latest inner ad so destroy() can forward to it; a second load replaces the
     * reference, so only the newest ad is destroyed here.
     */
    private MobPowerNativeAd adLoader;

    /**
     * Needs an AdRequestParameters under "request_paramters" with a non-empty placementId; a
     * missing key, a null value or an empty id reports NETWORK_INVALID_PARAMETER. Returns this on
     * every path, and the load result arrives later through the listener.
     */
    @Override
    protected CustomEventNative loadNativeAd(@NonNull Context context,
            @NonNull CustomEventNativeListener listener, @NonNull Map<String, Object> localExtras,
            @NonNull Map<String, String> extras) {
        this.context = context;
        if (localExtras.containsKey("request_paramters")) {
            AdRequestParameters requestParameters = (AdRequestParameters) localExtras.get("request_paramters");
            if (requestParameters != null && !TextUtils.isEmpty(requestParameters.placementId)) {

                String placementId = "";
                try {
                    placementId = requestParameters.placementId;
                } catch (Exception e) {
                    Log.e(TAG, " placement and token invalid", e);
                }

                if (TextUtils.isEmpty(placementId)) {
                    listener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_PARAMETER);
                    return this;
                }

                // These casts unbox, so a missing "network_weight" or "key_native_expire_time"
                // entry throws NullPointerException, and a value of another boxed type throws
                // ClassCastException, instead of reporting a failure to the listener.
                float weight = (float) localExtras.get("network_weight");
                long expireTime = (long) localExtras.get("key_native_expire_time");
                Log.d(TAG, "placementId = " + placementId);
                Log.d(TAG, "weight = " + weight);
                Log.d(TAG, "expireTime = " + expireTime);

                // The loader starts its request at once; success, error or timeout are reported
                // asynchronously by the inner ad.
                adLoader = new MobPowerNativeAd(context, placementId, requestParameters, weight, expireTime, listener);
                adLoader.loadAd();
            } else {
                listener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_PARAMETER);
            }
        } else {
            listener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_PARAMETER);
        }
        return this;
    }

    /**
     * Initializes the SDK only when its classes are on the classpath, and returns false in both
     * cases.
     */
    @Override
    public boolean initSdk(Context context) {
        Log.i(TAG, "initSdk: ");
        if (isSupport()) {
            initMobPowerSdk(context);
        }
        return false;
    }

    /**
     * Reads the API key as a string and the app id as an int from manifest metadata, then turns
     * the id into a string. The data level is set before init so the first session already uses
     * it. Any exception is only logged at info level, so missing metadata leaves the SDK
     * uninitialized without telling the caller.
     */
    private void initMobPowerSdk(Context context) {
        try {
            String mob_power_api_key = MetaDataUtils.getMetaString(context, "mob_power_api_key");
            String mob_power_app_id = String.valueOf(MetaDataUtils.getMetaInt(context, "mob_power_app_Id"));
            SDK.setUploadDataLevel(context, getDataLevel());
            SDK.init(context, mob_power_app_id, mob_power_api_key);
        } catch (Exception e) {
            Log.i(TAG, "initSdk: " + e);
        }
    }

    // Upload data level for the SDK: 1 when personalized ads are enabled, otherwise 2.
    private int getDataLevel() {
        return isPersonalizedAdEnable() ? 1 : 2;
    }

    /**
     * Forwards to the current inner ad, if one was created; otherwise it does nothing.
     */
    @Override
    protected void destroy() {
        if (adLoader != null) {
            adLoader.destroy();
        }
    }

    /**
     * Class.forName throws when the SDK is absent, and that is caught, giving false; when it
     * returns, the class object is non-null, so presence gives true.
     */
    @Override
    protected boolean isSupport() {
        try {
            Class nativeAdClass = Class.forName("com.mobpower.api.Ad");
            Log.d(TAG, "MobPower support class" + nativeAdClass);
            if (nativeAdClass != null) {
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "MobPower not support", e);
        }
        return false;
    }

    /**
     * Handles a single request. It is a non-static inner class so it can call the outer
     * getDataLevel and the personalization check.
     */
    class MobPowerNativeAd extends StaticNativeAd implements AdListener {
        private Context context;
        private AdRequestParameters requestParams;
        private NativeClickHandler clickHandler;
        private boolean destroyed;
        /**
         * Default of 15 seconds; the constructor replaces it only when requestParams.timeout is
         * positive, so 0 or a negative value keeps 15000.
         */
        private long timeoutMs = 15000;
        /**
         * Set by the timeout runnable; onAdLoadError ignores results after it. onAdLoadSuccess
         * checks only destroyed, but after a timeout the listener is null, so it reports nothing.
         */
        private boolean timedOut;
        /**
         * Nulled after success or timeout, so those two paths notify the caller at most once
         * between them.
         */
        private CustomEventNativeListener listener;
        private Handler handler;
        private boolean clickTrackingEnabled;
        private boolean trackingEnabled;
        private String placementId;
        private ImpressionTracker impressionTracker;
        /**
         * Created in loadAd; used later to register the bound view and released in destroy.
         */
        private NativeAds nativeAds;
        /**
         * Set in onAdLoadSuccess; prepare registers the view with the SDK only once this is
         * non-null.
         */
        private Ad ad;
        private float weight;
        private long expireTime;


        public MobPowerNativeAd(Context context, @NonNull String placementId,
                                @NonNull AdRequestParameters requestParams,
                                @NonNull float weight,
                                @NonNull long expireTime,
                                @NonNull CustomEventNativeListener l) {
            this.context = context;
            this.requestParams = requestParams;
            this.clickHandler = new NativeClickHandler(context);
            this.placementId = placementId;
            if (requestParams.timeout > 0) {
                this.timeoutMs = requestParams.timeout;
            }
            this.weight = weight;
            this.clickTrackingEnabled = requestParams.prepareBanner;
            this.trackingEnabled = requestParams.prepareIcon;
            this.expireTime = expireTime;
            this.listener = l;
            // Handler() binds to the Looper of the constructing thread, so the timeout runs on
            // that thread.
            this.handler = new Handler();
        }

        /**
         * The order matters: the request event is logged first, the data level is synced before
         * the SDK object exists, the listener is attached before loadAd so no callback is missed,
         * and the timeout starts last.
         */
        public void loadAd() {
            Log.d(TAG, "MobPower loadAd");
            EventLogger.reportAdEvent(context, requestParams, CustomEventType.MOBPOWER_NATIVE.mId);
            syncDataLevel();
            this.nativeAds = new NativeAds(context, placementId, 1);
            nativeAds.setListener(this);
            nativeAds.loadAd();
            startTimeout();
        }

        /**
         * Writes the level only when it differs. For example, with personalized ads disabled the
         * current level is 2; if the SDK reports 1, it is set to 2, and if it already reports 2,
         * nothing is written.
         */
        private void syncDataLevel() {
            int currDataLevel = getDataLevel();
            int sdkDataLevle = SDK.getUploadDataLevel(context);
            if (currDataLevel != sdkDataLevle) {
                SDK.setUploadDataLevel(context, currDataLevel);
            }
            Log.d(TAG, "currDataLevel = " + currDataLevel);
            Log.d(TAG, "sdkDataLevle = " + sdkDataLevle);
            Log.d(TAG, "checkUptDataLevel : "
                    + "isPersonalizedAdEnable= [" + (currDataLevel == 1) + "]");
        }

        /**
         * The runnable is not cancelled when the load succeeds. In that case it only sets
         * timedOut, because the listener is already null. When the ad was destroyed first, it
         * returns without reporting.
         */
        private void startTimeout() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "timeout..");
                    timedOut = true;
                    if (destroyed) {
                        return;
                    }
                    if (listener != null) {
                        listener.onNativeAdFailed(NativeErrorCode.NETWORK_TIMEOUT);
                        listener = null;
                    }
                }
            }, timeoutMs);
        }


        /**
         * clickableViews go only to the base class; the SDK registration below always uses the
         * main view.
         */
        @Override
        public void prepare(@NonNull StaticNativeViewHolder staticNativeViewHolder, List<View> clickableViews) {
            super.prepare(staticNativeViewHolder, clickableViews);
            prepare(staticNativeViewHolder);
        }

        /**
         * Removes any click listener on the main view so the SDK's registerView handles taps
         * there. The call-to-action view is made non-clickable so it does not consume those taps
         * itself. Any exception during binding is logged and swallowed, which can leave the views
         * partly bound.
         */
        @Override
        public void prepare(@NonNull StaticNativeViewHolder staticNativeViewHolder) {
            super.prepare(staticNativeViewHolder);
            try {
                if (clickHandler != null && staticNativeViewHolder.mainView != null) {
                    clickHandler.clearOnClickListener(staticNativeViewHolder.mainView);
                    if (nativeAds != null && ad != null) {
                        if (staticNativeViewHolder.callToActionView != null) {
                            staticNativeViewHolder.callToActionView.setClickable(false);
                        }
                        nativeAds.registerView(ad, staticNativeViewHolder.mainView);
                    }
                }
                // Created once, rooted at the first holder's main view; later prepare calls reuse
                // that tracker even when they pass a different holder.
                if (impressionTracker == null) {
                    impressionTracker = new ImpressionTracker(staticNativeViewHolder.mainView);
                }

                if (staticNativeViewHolder.mediaView != null) {
                    // The media container is emptied and refilled with a full-size ImageView, so
                    // preparing twice does not stack images.
                    staticNativeViewHolder.mediaView.removeAllViews();
                    ImageView imageView = new ImageView(staticNativeViewHolder.mediaView.getContext());
                    ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    imageView.setLayoutParams(lps);
                    staticNativeViewHolder.mediaView.addView(imageView);
                    if (getMainImage() != null) {
                        NativeImageHelper.loadImageView(getMainImage(), imageView);
                    }
                }

                // Only one view is tracked for impressions, chosen in this order: media view, then
                // main image view, then title view. With none of them present, no impression is
                // tracked.
                if (staticNativeViewHolder.mediaView != null) {
                    impressionTracker.addView(staticNativeViewHolder.mediaView, this);
                } else if (staticNativeViewHolder.mainImageView != null) {
                    impressionTracker.addView(staticNativeViewHolder.mainImageView, this);
                } else if (staticNativeViewHolder.titleView != null) {
                    impressionTracker.addView(staticNativeViewHolder.titleView, this);
                }

            } catch (Exception e) {
                Log.e(TAG, "prepare error" + e);
            }
        }


        /**
         * Detaches click handling and tracked views; the SDK view registration stays until destroy
         * calls unRegisterView.
         */
        @Override
        public void clear(@NonNull View view) {
            super.clear(view);
            if (clickHandler != null) {
                clickHandler.clearOnClickListener(view);
            }
            if (impressionTracker != null) {
                impressionTracker.clear();
            }
        }

        /**
         * Call this method to track ad impression events, e.g. Show or play.
         */
        @Override
        public void recordImpression(@NonNull View view) {
            // Notifies the base listeners, then queues an AdRequestEvent with style "0" and an
            // empty ad id.
            super.recordImpression(view);
            Log.d(TAG, "MobPower recordImpression");
            notifyAdImpressed();
            ReportQueue.add(context, new AdRequestEvent(getTrackKey()).withRequestInfo(requestParams, CustomEventType.MOBPOWER_NATIVE.mId, "").withStyle("0"));
        }


        /**
         * Call this method to track footage  clicks.
         */
        @Override
        public void recordClick() {
            // Only queues an AdShowEvent; the click notification to listeners comes from
            // onAdClick.
            super.recordClick();
            Log.d(TAG, "MobPower recordClick");
            ReportQueue.add(context, new AdShowEvent(getTrackKey()).withAdInfo(requestParams, "", CustomEventType.MOBPOWER_NATIVE.mId).withAd(this).withStyle("0"));
        }

        /**
         * Call this method to deallocate an ad and prepare it for garbage collection.
         */
        @Override
        public void destroy() {
            // destroyed is set before releasing, so the timeout and late SDK callbacks find it and
            // return. The EventTimer key is the type's mId with placementId appended.
            super.destroy();
            Log.d(TAG, "MobPower destroy");
            destroyed = true;
            if (nativeAds != null) {
                nativeAds.unRegisterView();
                nativeAds.release();
            }
            NativeAdCache.removeAd(getTrackKey());
            EventTimer.getInstance().clearAll(requestParams.sessionId, CustomEventType.MOBPOWER_NATIVE.mId + placementId);
        }

        /**
         * Ignored after a timeout or destroy. "no fill" maps to CONNECTION_ERROR and any other
         * message to UNSPECIFIED. The listener is not cleared here.
         */
        @Override
        public void onAdLoadError(String s) {
            Log.e(TAG, "onAdLoadError" + s);
            if (timedOut || destroyed) {
                return;
            }
            if (listener == null) {
                return;
            }
            NativeErrorCode nativeErrorCode = NativeErrorCode.UNSPECIFIED;
            if (TextUtils.equals(s, "no fill")) {
                nativeErrorCode = NativeErrorCode.CONNECTION_ERROR;
            }
            listener.onNativeAdFailed(nativeErrorCode);
        }

        @Override
        public void onAdLoadSuccess(Ad ad) {
            Log.d(TAG, "onAdLoadSuccess");
            if (destroyed) {
                return;
            }
            this.ad = ad;
            if (ad == null) {
                if (listener != null) {
                    listener.onNativeAdFailed(NativeErrorCode.CONNECTION_ERROR);
                }
                return;
            }
            try {
                String title = ad.getTitle();
                setTitle(title);
            } catch (Exception e) {
                Log.e(TAG, "onAdLoadSuccess getTitle: ", e);
            }

            try {
                String adCoverImgUrl = ad.getAdCoverImgUrl();
                setMainImageUrl(adCoverImgUrl);
            } catch (Exception e) {
                Log.e(TAG, "onAdLoadSuccess getAdCoverImgUrl: ", e);
            }

            try {
                String iconUrl = ad.getIconUrl();
                setIconImageUrl(iconUrl);
            } catch (Exception e) {
                Log.e(TAG, "onAdLoadSuccess getIconUrl: ", e);
            }

            try {
                String callToAction = ad.getCallToAction();
                setCallToAction(callToAction);
            } catch (Exception e) {
                Log.e(TAG, "onAdLoadSuccess getCallToAction: ", e);
            }

            // The click destination is built from requestParams.packageName as a store details
            // page, not taken from the ad.
            setClickDestinationUrl("https://play.google.com/store/apps/details?id=" + requestParams.packageName);
            setAdId(ad.getId() + "");

            setCustomEventType(CustomEventType.MOBPOWER_NATIVE);
            setWeight(weight);
            setExpireTime(expireTime);
            Log.d(TAG, "onAdLoadSuccess: " + getAdId());
            if (listener != null) {
                Log.d(TAG, "onAdLoadSuccess:  listener.onNativeAdLoaded(" + requestParams);
                listener.onNativeAdLoaded(java.util.Collections.singletonList(this));
                listener = null;
            }
        }

        @Override
        public void onAdClick(Ad ad) {
            Log.d(TAG, "MobPower onAdClick");
            notifyAdClicked();
        }

        @Override
        public void onAdShow(Ad ad) {
            Log.d(TAG, "MobPower onAdShow");
        }

        @Override
        public void onDismissLoading(Ad ad) {
            Log.d(TAG, "MobPower onDismissLoading");
        }

        @Override
        public void onVideoPlay(Ad ad) {

        }

        @Override
        public void onVideoPause(Ad ad) {

        }

        @Override
        public void onVideoEnd(Ad ad) {

        }

        @Override
        public void onAdClose(Ad ad) {

        }

    }
}
