/*
 * Adapts an InMobi banner to the CustomEventNative pipeline. loadNativeAd checks the request
 * parameters in localExtras, refreshes GDPR consent, and builds an InMobiBannerAd, which creates a
 * 300x250 dp banner, loads it and starts a timeout. The banner's SDK callbacks cancel that
 * timeout. On success the ad is cached and handed to the listener; on failure the SDK status is
 * mapped to a NativeErrorCode. Both outcomes queue a fill report. When a view holder is prepared,
 * the loaded banner view is moved into the holder's ad choice FrameLayout, while initSdk reads the
 * account id from manifest meta-data and initializes the SDK if the banner class is present.
 */
package org.galvalor.stark.nativeads.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner.BannerAdListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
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
import org.galvalor.stark.nativeads.StaticNativeAd;
import org.galvalor.stark.nativeads.StaticNativeViewHolder;
import org.galvalor.stark.nativeads.impression.ImpressionTracker;

/**
 * The adapter itself is what loadNativeAd returns; nativeAd holds the banner wrapper and is
 * replaced on every load that passes validation.
 */
public class InMobiBanner extends CustomEventNative {
    private InMobiBannerAd nativeAd;
    private Context appContext;

    /**
     * GDPR is always marked applicable (gdpr = 1), and consent availability follows
     * isPersonalizedAdEnable. If a put throws, the partly filled object is still returned. The
     * result is used both at SDK init and before each load.
     */
    private JSONObject buildGdprExtras() {
        JSONObject consentObject = new JSONObject();
        try {
            boolean canCollect = isPersonalizedAdEnable();
            consentObject.put("gdpr", 1);
            consentObject.put("gdpr_consent_available", canCollect);
        } catch (Exception e) {e.printStackTrace();}
        return consentObject;
    }

    /**
     * The account id comes from the application's manifest meta-data. A missing or empty value
     * only logs. Any exception, such as a NullPointerException when the app has no meta-data
     * bundle, is caught and logged, so this never throws to initSdk.
     */
    private void initInMobi(Context context) {
        String inmobiAccountKey;
        try {
            inmobiAccountKey = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("com.inmobi.ads.account.id");
            if (!TextUtils.isEmpty(inmobiAccountKey)) {
                InMobiSdk.init(context, inmobiAccountKey, buildGdprExtras());
                Log.i(InMobiBannerAd.TAG, "initInMobi: inmobiAccountKey = " + inmobiAccountKey);
            } else {
                Log.d(InMobiBannerAd.TAG, "InMobiSdk: NativeErrorCode.NO_APPKEY");
            }
        } catch (Exception e) {
            Log.d(InMobiBannerAd.TAG, "InMobiSdk: Error");
            e.printStackTrace();
        }
    }

    /**
     * Always returns this. Failure is reported only through the listener, with
     * NETWORK_INVALID_PARAMETER, when the request_paramters key is absent, its value is null, or
     * its placementId is empty.
     */
    @Override
    protected CustomEventNative loadNativeAd(@NonNull Context context,
                                             @NonNull CustomEventNativeListener customEventNativeListener,
                                             @NonNull Map<String, Object> localExtras,
                                             @NonNull Map<String, String> serverExtras) {
        appContext = context.getApplicationContext();
        final String TAG = InMobiBannerAd.TAG;
        Log.d(TAG, "loadNativeAd: try load bat native");
        if (localExtras.containsKey("request_paramters")) {
            AdRequestParameters parameter = (AdRequestParameters) localExtras.get("request_paramters");
            if (parameter == null || TextUtils.isEmpty(parameter.placementId)) {
                Log.d(TAG, "loadNativeAd: Invalid parameter:parameter==null||placementId==null");
                customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_PARAMETER);
            } else {
                // Callers must put network_weight as a Float and key_native_expire_time as a Long.
                // These unboxing casts throw, uncaught here, if either entry is missing or has
                // another type.
                float network_weight = (float) localExtras.get("network_weight");
                long expire_time = (long) localExtras.get("key_native_expire_time");
                String placementId = parameter.placementId;
                String realPlacementId = parameter.realPlacementId;

                Log.d(TAG, "loadNativeAd: weight : " + network_weight);
                Log.d(TAG, "loadNativeAd: expireTime : " + expire_time);
                Log.d(TAG, "loadNativeAd: placementId : " + placementId);
                Log.d(TAG, "loadNativeAd: realPlacementId : " + realPlacementId);

                // Consent is pushed again before every load, so a change in isPersonalizedAdEnable
                // since initSdk reaches the SDK for this request.
                InMobiSdk.updateGDPRConsent(buildGdprExtras());
                nativeAd = new InMobiBannerAd(context, parameter, network_weight, expire_time, customEventNativeListener);
                nativeAd.loadAd();
                Log.d(TAG, "isPersonalizedAdEnable " + isPersonalizedAdEnable());
            }
        } else {
            Log.d(TAG, "loadNativeAd: Invalid parameter:localExtras not containsKey(DataKeys.KEY_REQUEST_PARAMETER)");
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_PARAMETER);
        }
        return this;
    }

    /**
     * Returns true in every case, even when the InMobi classes are absent or initialization fails.
     */
    @Override
    public boolean initSdk(Context context) {
        Log.i(InMobiBannerAd.TAG, "initSdk: ");
        if (isSupport()) {
            try {
                initInMobi(context);
            }catch (Exception e){
                Log.i(InMobiBannerAd.TAG, "initSdk: " + e);
            }
        }
        return true;
    }

    @Override
    protected void destroy() {
    }

    /**
     * Probes for the SDK banner class by reflection. Class.forName never returns null, so the
     * result is true when the class loads and false when the lookup throws an Exception.
     */
    @Override
    protected boolean isSupport() {
        try {
            Class inmobiNativeClass = Class.forName("com.inmobi.ads.InMobiBanner");
            Log.d(InMobiBannerAd.TAG, "InMobiNative support class"+inmobiNativeClass);
            if (inmobiNativeClass != null) return true;
        }catch (Exception e){
            Log.e(InMobiBannerAd.TAG, "InMobiNative not support", e);
            return false;
        }
        return false;
    }

    /**
     * Bridges the SDK's BannerAdListener callbacks into the StaticNativeAd model. The loaded and
     * timedOut flags and the listener field together decide what the caller is told and what gets
     * reported.
     */
    private static class InMobiBannerAd extends StaticNativeAd implements BannerAdListener {
        private static final String TAG = "InMobiBanner";
        private Context context;
        /**
         * This default is overwritten by parameter.timeout in the constructor.
         */
        private long timeoutMillis = 15000L;
        private boolean timedOut;
        private boolean destroyed;
        private boolean loaded;

        private float weight;
        private long expireTime;
        private ImpressionTracker impressionTracker;
        private NativeClickHandler clickHandler;

        private AdRequestParameters requestParameters;

        // InMobi Fields
        private long inMobiPlacementId;

        private com.inmobi.ads.InMobiBanner bannerView;
        private ViewGroup adChoiceContainer;
        private Handler handler;
        private CustomEventNativeListener listener;

        /**
         * A placementId that doesn't parse as a long only logs and leaves inMobiPlacementId at 0,
         * which is then used to create the banner. new Handler() binds to the calling thread's
         * Looper, so construction must run on a thread that has one.
         */
        public InMobiBannerAd(Context context, AdRequestParameters parameter,
                              float network_weight, long expire_time, CustomEventNativeListener listener) {
            clickHandler = new NativeClickHandler(context);
            requestParameters = parameter;
            try {
                inMobiPlacementId = Long.valueOf(parameter.placementId);
            } catch (Exception e) {
                Log.e(TAG, "InMobiStaticNativeAd: ", e);
            }
            this.context = context;
            timeoutMillis = parameter.timeout;
            this.weight = network_weight;
            this.expireTime = expire_time;
            this.listener = listener;
            handler = new Handler();
            setRequestParameter(requestParameters);
        }

        /**
         * The listener is attached before load so no callback is missed, and the timeout starts
         * once load is issued. With auto refresh on, the SDK can report success again later, and
         * onBannerLoaded handles those repeats.
         */
        public void loadAd() {
            EventLogger.reportAdEvent(context, requestParameters, CustomEventType.INMOBI_BANNER.mId);
            bannerView = new com.inmobi.ads.InMobiBanner(context, inMobiPlacementId);
            bannerView.setListener(this);
            bannerView.setEnableAutoRefresh(true);

            // Sizes are in dp and converted to pixels below; on a density 2.0 screen this becomes
            // 600 x 500 pixels.
            int possible_banner_width = 300;
            int possible_banner_height = 250;

            bannerView.setBannerSize(toPixels(possible_banner_width), toPixels(possible_banner_height));
            bannerView.load();
            startTimeout();
        }

        private int toPixels(int dimension) {
            // Rounds rather than truncates: at density 1.5, 250 dp gives 375 px, and at density
            // 1.33, 250 dp gives 332.5, rounded to 333.
            return Math.round(dimension * context.getResources().getDisplayMetrics().density);
        }

        /*
         * Reports the impression event for this ad.
         */
        @Override
        public void recordImpression(final View view) {
            // Queues an AdRequestEvent keyed by getTrackKey with style "2"; the view argument is
            // not used.
            ReportQueue.add(context, new AdRequestEvent(getTrackKey())
                    .withRequestInfo(requestParameters, CustomEventType.INMOBI_BANNER.mId, "")
                    .withStyle("2"));
            Log.d(TAG, "recordImpression");
        }

        /*
         * Clears the impression tracker and the click listener of the given view.
         */
        @Override
        public void clear(final View view) {
            super.clear(view);
            if (impressionTracker != null) {
                impressionTracker.clear();
            }
            if (clickHandler != null) {
                clickHandler.clearOnClickListener(view);
            }
        }

        @Override
        public void handleClick(@Nullable final View view) {
            Log.i(TAG, "handleClick");
            // Only forwards the click notification; the view argument is ignored.
            notifyAdClicked();
        }

        /**
         * Callback indicating that a banner ad was successfully loaded.
         *
         * @param ad The banner for which the callback is invoked.
         */
        @Override
        public void onAdLoadSucceeded(@NonNull com.inmobi.ads.InMobiBanner ad) {
            // The SDK's instance is stored so that later binding moves the view that actually
            // loaded. Clearing all callbacks also cancels the pending timeout runnable.
            bannerView = ad;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            Log.i(TAG, "onAdLoadSucceeded: ");
            onBannerLoaded(ad);
        }

        /**
         * Callback indicating that the banner ad request failed to complete.
         *
         * @param ad     The banner for which the callback is invoked.
         * @param status The {@link InMobiAdRequestStatus}
         *               describing the reason for the failure.
         */
        @Override
        public void onAdLoadFailed(@NonNull com.inmobi.ads.InMobiBanner ad, @NonNull InMobiAdRequestStatus status) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            Log.i(TAG, "onAdLoadFailed: " + status.getMessage());
            NativeErrorCode errorCode;

            // NETWORK_UNREACHABLE and REQUEST_INVALID both become NETWORK_INVALID_REQUEST, and
            // every unlisted status code becomes UNSPECIFIED.
            switch (status.getStatusCode()) {
                case NO_FILL:
                    errorCode = NativeErrorCode.NETWORK_NO_FILL;
                    break;
                case INTERNAL_ERROR:
                    errorCode = NativeErrorCode.INTERNAL_ERROR;
                    break;
                case NETWORK_UNREACHABLE:
                    errorCode = NativeErrorCode.NETWORK_INVALID_REQUEST;
                    break;
                case SERVER_ERROR:
                    errorCode = NativeErrorCode.SERVER_ERROR;
                    break;
                case REQUEST_INVALID:
                    errorCode = NativeErrorCode.NETWORK_INVALID_REQUEST;
                    break;
                default:
                    errorCode = NativeErrorCode.UNSPECIFIED;
                    break;
            }
            // If the timeout already fired, listener is null and the caller isn't told a second
            // time. The fill report below still goes out, relabelled as a timeout by
            // reportLoadResult.
            if (listener != null) {
                listener.onNativeAdFailed(errorCode);
            }

            // Report ad fill fail event
            reportLoadResult(0, errorCode);
        }

        @Override
        public void onUserLeftApplication(@NonNull com.inmobi.ads.InMobiBanner ad) {
            // Leaving the app after a banner tap is counted as a click.
            notifyAdClicked();
            Log.i(TAG, "onAdClicked: ");
        }

        /**
         * Callback for the user dismissing the banner ad; nothing to do here.
         *
         * @param ad The banner for which the callback is invoked.
         */
        @Override
        public void onAdDismissed(@NonNull com.inmobi.ads.InMobiBanner ad) {

        }

        /**
         * Callback invoked when the banner ad was displayed.
         *
         * @param ad the ad which fired the callback
         */
        @Override
        public void onAdDisplayed(@NonNull com.inmobi.ads.InMobiBanner ad) {
            // The SDK's display callback is what drives the impression notification.
            notifyAdImpressed();
        }

        /**
         * Callback received when the banner ad is interacted with; nothing to do here.
         *
         * @param map       A {@link Map} containing parameters about the ad interaction.
         * @param inMobiBanner the ad which fired the callback
         */
        @Override
        public void onAdInteraction(@NonNull com.inmobi.ads.InMobiBanner inMobiBanner, @NonNull Map<Object, Object> map) {

        }

        /**
         * Callback received when a reward action is completed; nothing to do here.
         *
         * @param inMobiBanner       The ad which fired the callback.
         * @param rewards A {@link Map} of reward terms and their corresponding values.
         */
        @Override
        public void onAdRewardActionCompleted(@NonNull com.inmobi.ads.InMobiBanner inMobiBanner, @NonNull Map<Object, Object> rewards) {

        }

        /**
         * Start loading timeout handler
         */
        private void startTimeout() {
            // If neither load callback arrives within timeoutMillis, the caller gets
            // NETWORK_TIMEOUT and listener is cleared. A late success or failure still updates
            // state and reports, but no longer reaches the caller. timedOut then makes
            // reportLoadResult file NETWORK_TIMEOUT with the real code as its inner message.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "timeout..");
                    timedOut = true;
                    if (listener != null) {
                        listener.onNativeAdFailed(NativeErrorCode.NETWORK_TIMEOUT);
                        listener = null;
                    }
                }
            }, timeoutMillis);
        }

        /**
         * The first success sets the ad's type, timestamp, expiry, weight and request data, caches
         * it, and delivers a one-element list. Later successes from auto refresh only ask the
         * banner's parent for a layout pass, so the new creative resizes in place.
         */
        public void onBannerLoaded(com.inmobi.ads.InMobiBanner view) {
            if (loaded) {
                if (view != null) {
                    final ViewGroup container = (ViewGroup) view.getParent();
                    if (container != null) {
                        container.requestLayout();
                    }
                }
                Log.d(TAG, "onAdLoaded: AdView RequestLayout");
                return;
            }
            loaded = true;
            List bannerList = new ArrayList<>();

            setCustomEventType(CustomEventType.INMOBI_BANNER);
            setTimestamp(System.currentTimeMillis());
            setExpireTime(expireTime);
            setWeight(weight);
            setRequestParameter(requestParameters);

            bannerList.add(this);

            handler.removeCallbacksAndMessages(null);
            NativeAdCache.cacheAd(this);
            reportLoadResult(0, NativeErrorCode.RESULT_0K);

            if (listener != null) {
                listener.onNativeAdLoaded(bannerList);
            }
        }

        /**
         * Clearing listener stops callbacks to the caller after destroy. Timers are cleared under
         * the session id and a key built from mId and inMobiPlacementId, and the cached ad is
         * evicted by its track key.
         */
        @Override
        public void destroy() {
            super.destroy();
            if (this.impressionTracker != null) {
                this.impressionTracker.destroy();
            }
            destroyed = true;
            this.listener = null;
            EventTimer.getInstance().clearAll(requestParameters.sessionId, CustomEventType.INMOBI_BANNER.mId + inMobiPlacementId);
            NativeAdCache.removeAd(getTrackKey());
        }

        @Override
        public boolean isBannerType() {
            return true;
        }

        @Override
        public void prepare(@Nullable StaticNativeViewHolder holder) {
            super.prepare(holder);
            bindAdChoices(holder);
        }

        /**
         * Callers must pass a holder, since mainView is read before any check; it seeds the
         * impression tracker once and later prepares reuse it. The banner is placed only when
         * adChoiceViewGroup is a FrameLayout.
         */
        private void bindAdChoices(@Nullable StaticNativeViewHolder holder) {
            Log.d(TAG, "prepare");
            if (impressionTracker == null) {
                impressionTracker = new ImpressionTracker(holder.mainView);
            }
            if (holder.adChoiceViewGroup != null
                    && holder.adChoiceViewGroup instanceof FrameLayout) {

                adChoiceContainer = holder.adChoiceViewGroup;
                adChoiceContainer.removeAllViews();

                if (adChoiceContainer.getChildCount() == 0) {
                    try {
                        if (bannerView != null) {
                            ViewGroup container = (ViewGroup) bannerView.getParent();
                            if (container != null) {
                                // A View can have only one parent, so the banner is detached from
                                // wherever it was last bound. This removes every child of that
                                // parent, not just the banner.
                                container.removeAllViews();
                            }
                            // These are the container's own params, set by its parent. If that
                            // parent isn't a FrameLayout the cast throws, and the catch leaves the
                            // banner unattached.
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adChoiceContainer.getLayoutParams();
                            layoutParams.gravity = Gravity.CENTER;

                            adChoiceContainer.addView(bannerView);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }


        @Override
        public void recordClick() {
            // After the base click handling, an AdShowEvent with style "2" is queued for this
            // track key.
            super.recordClick();
            // Report ad show event
            ReportQueue.add(context, new AdShowEvent(getTrackKey())
                    .withAdInfo(requestParameters, "", CustomEventType.INMOBI_BANNER.mId)
                    .withStyle("2"));
        }

        @Override
        public void prepare(@NonNull StaticNativeViewHolder staticNativeViewHolder, List<View> list) {
            super.prepare(staticNativeViewHolder, list);
            // Both prepare overloads share the same banner binding, so either entry point places
            // the view.
            bindAdChoices(staticNativeViewHolder);
        }

        /**
         * Example: a NO_FILL that arrives after the timeout is filed as NETWORK_TIMEOUT with
         * NO_FILL's code as inner message. Before the timeout, it is filed as NETWORK_NO_FILL with
         * a null inner message.
         */
        private void reportLoadResult(int fillCount, NativeErrorCode result) {
            String inner_msg = null;
            NativeErrorCode resultTmp = result;
            if (timedOut) {
                inner_msg = result.code;
                resultTmp = NativeErrorCode.NETWORK_TIMEOUT;
            }
            ReportQueue.add(context, new AdFillEvent(getTrackKey())
                    .withFillInfo(requestParameters, CustomEventType.INMOBI_BANNER.mId, resultTmp, inner_msg)
                    .withFillCount(fillCount)
                    .withStyle("2"));
        }
    }
}
