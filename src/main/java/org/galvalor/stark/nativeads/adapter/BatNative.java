/*
 * Adapts one ad network's SDK to the CustomEventNative mediation contract. loadNativeAd checks
 * consent, initializes the SDK from an app manifest key when needed, validates the request extras
 * and hands them to a BatNativeAd, which starts a timeout and issues a single-ad native request.
 * The timeout reports NETWORK_TIMEOUT to the listener at most once. Destroying either object
 * cancels that timeout and drops the listener, so nothing is reported afterwards. When the ad is
 * shown, prepare binds the holder's views for clicks, the main image and impression tracking, and
 * recordImpression and recordClick notify the base class and queue report events.
 */
package org.galvalor.stark.nativeads.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mnt.Ad;
import com.mnt.IAdListener;
import com.mnt.MntAdType;
import com.mnt.MntBuild;
import com.mnt.MntLib;
import com.mnt.MntNative;

import java.util.List;
import java.util.Map;

import org.galvalor.stark.bodensee.EventLogger;
import org.galvalor.stark.bodensee.NativeAdCache;
import org.galvalor.stark.bodensee.EventTimer;
import org.galvalor.stark.bodensee.ReportQueue;
import org.galvalor.stark.bodensee.report.AdRequestEvent;
import org.galvalor.stark.bodensee.report.AdShowEvent;
import org.galvalor.stark.nativeads.CustomEventNative;
import org.galvalor.stark.nativeads.CustomEventType;
import org.galvalor.stark.nativeads.NativeErrorCode;
import org.galvalor.stark.nativeads.NativeImageHelper;
import org.galvalor.stark.nativeads.StaticNativeAd;
import org.galvalor.stark.nativeads.StaticNativeViewHolder;
import org.galvalor.stark.nativeads.impression.ImpressionTracker;
import org.galvalor.stark.nativeads.AdRequestParameters;

public class BatNative extends CustomEventNative {
    private static final String TAG = "BatNative";
    private BatNativeAd nativeAd;
    private Context appContext;
    /**
     * Static, so one successful initialization covers every instance in the process; it stays
     * false after a failure, so the next loadNativeAd tries initMntAd again.
     */
    private static boolean initialized = false;

    /**
     * Reads the app key from the application's manifest meta-data and initializes MntLib with the
     * application context only when the key is non-empty. Any exception, such as a package with no
     * meta-data (metaData is then null), is printed and leaves initialized false instead of
     * propagating.
     */
    public void initMntAd(Context context) {
        if(!isPersonalizedAdEnable()){
            Log.d(TAG, "initMntAd fail: Not support non-personalized ads ");
            return;
        }

        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            String appid = bundle.getString("com.mnt.bat_app_key"); //appkey
            if (!TextUtils.isEmpty(appid)) {
                MntLib.init(context.getApplicationContext(), appid);
                initialized = true;
            } else {
                Log.d(TAG, "initMntAd: NativeErrorCode.NO_APPKEY");
                initialized = false;
            }
        } catch (Exception e) {
            Log.d(TAG, "initMntAd: Error");
            e.printStackTrace();
            initialized = false;
        }
    }

    @Override
    protected CustomEventNative loadNativeAd(@NonNull final Context context, @NonNull final CustomEventNativeListener listener,
                                             @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) {

        appContext = context.getApplicationContext();
        // When personalized ads are not enabled, the load fails at once with
        // GDPR_COMPLIANCE_ENFORCED and the SDK is never initialized.
        if(!isPersonalizedAdEnable()){
            Log.d(TAG, "Load NativeAd fail: Not support non-personalized ads ");
            listener.onNativeAdFailed(NativeErrorCode.GDPR_COMPLIANCE_ENFORCED);
            return this;
        }

        // A failed initialization attempt here does not stop the request; the load still goes on
        // to the parameter checks and BatNativeAd.
        if (!initialized) {
            initMntAd(appContext);
        }
        Log.d(TAG, "loadNativeAd: try load bat native");
        if (localExtras.containsKey("request_paramters")) {
            AdRequestParameters parameter = (AdRequestParameters) localExtras.get("request_paramters");
            // A missing key and a key holding null both end in NETWORK_INVALID_PARAMETER, so the
            // listener hears of every rejected request.
            if (parameter == null || TextUtils.isEmpty(parameter.placementId)) {
                Log.d(TAG, "loadNativeAd: Invalid parameter:parameter==null||placementId==null");
                listener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_PARAMETER);
            } else {
                // These casts unbox, so both keys must be present and hold a Float and a Long
                // respectively.
                float weight = (float) localExtras.get("network_weight");
                long expireTime = (long) localExtras.get("key_native_expire_time");
                String placeId = parameter.placementId;
                String realPlacementId = parameter.realPlacementId;

                Log.d(TAG, "loadNativeAd: weight : " + weight);
                Log.d(TAG, "loadNativeAd: expireTime : " + expireTime);
                Log.d(TAG, "loadNativeAd: placementId : " + placeId);
                Log.d(TAG, "loadNativeAd: realPlacementId : " + realPlacementId);
                // The listener is handed to BatNativeAd, which from here on is the object that
                // reports the timeout.
                nativeAd = new BatNativeAd(context, parameter, weight, expireTime, listener);
                nativeAd.load();
            }
        } else {
            Log.d(TAG, "loadNativeAd: Invalid parameter:localExtras not containsKey(DataKeys.KEY_REQUEST_PARAMETER)");
            listener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_PARAMETER);
        }
        // Returns this in every branch; success or failure reaches the caller only through the
        // listener.
        return this;
    }

    @Override
    protected void destroy() {
        Log.d(TAG, "destroy: BatNative Native Destory");
        // Nulling the field makes a second destroy() do nothing.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    protected boolean isSupport() {
        // Class.forName either returns a Class or throws, so this yields true exactly when the SDK
        // class can be loaded, and a ClassNotFoundException falls to the catch and yields false.
        try {
            Class nativeClass = Class.forName("com.mnt.MntNative");
            Log.d(TAG, "BatNative support class" + nativeClass);
            return nativeClass != null;
        } catch (Exception e) {
            Log.e(TAG, "BatNative not support" , e);
        }

        return false;
    }

    @Override
    public boolean initSdk(final Context context) {
        if(isSupport()){
            try {
                initMntAd(context);
            } catch (Exception e) {
                Log.i(TAG, "initSdk: " + e);
            }
        }
        // Returns true even when the SDK is absent or initialization threw, since both cases are
        // only logged.
        return true;
    }

    private static class BatNativeAd extends StaticNativeAd {
        private Context context;
        private AdRequestParameters requestParams;
        private float weight;
        private CustomEventNativeListener listener;
        /**
         * enableTracking and enableRetry are copied from requestParams.prepareIcon and
         * requestParams.prepareBanner by the constructor.
         */
        private boolean enableTracking;
        private ImpressionTracker impressionTracker;
        private boolean enableRetry;
        private long expireTime;

        /**
         * The no-argument Handler binds to the looper of the thread that constructs the ad, and
         * the timeout Runnable runs there.
         */
        private Handler handler = new Handler();
        /**
         * The constructor overwrites this with requestParams.timeout, so the 15000 ms value holds
         * only until construction finishes.
         */
        private long timeoutMillis = 15 * 1000;
        private boolean timedOut;

        private boolean destroyed;

        private MntNative mntNative;
        private Ad ad;

        public BatNativeAd(@NonNull Context context, @NonNull AdRequestParameters requestParams,
                    @NonNull float weight, @NonNull long expiredTime, @NonNull CustomEventNativeListener listener) {
            this.context = context;
            this.requestParams = requestParams;
            this.weight = weight;
            this.enableTracking = requestParams.prepareIcon;
            this.enableRetry = requestParams.prepareBanner;
            this.timeoutMillis = this.requestParams.timeout;
            this.listener = listener;
            this.expireTime = expiredTime;
        }

        /**
         * Reports the request event and builds a native request for one ad at the 1200x627
         * creative size. It arms the timeout before calling MntLib.load so the timer covers the
         * whole request.
         */
        public void load() {
            Log.d(TAG, "load: start load  bat native ad");

            EventLogger.reportAdEvent(context, requestParams, CustomEventType.BAT_NATIVE.mId);
            MntBuild.Builder builder = new MntBuild.Builder(context, requestParams.placementId, MntAdType.NATIVE.getType(),
                    (IAdListener) (Object) this);
            builder.setAdsNum(1).setCreatives(new String[]{Ad.AD_CREATIVE_SIZE_1200x627});

            startTimeout();

            MntLib.load(builder.build());
        }

        @Override
        public void destroy() {
            Log.d(TAG, "destroy: destroy  bat native ad");
            // Dropping the listener and removing all Handler callbacks together mean a pending
            // timeout can no longer report a failure after destruction.
            destroyed = true;
            listener = null;
            handler.removeCallbacksAndMessages(null);
            if (mntNative != null) mntNative.clean();
            NativeAdCache.removeAd(getTrackKey());
            // Clears the timers stored under this session and under the key formed from the event
            // type id followed by the placement id.
            EventTimer.getInstance().clearAll(requestParams.sessionId, CustomEventType.BAT_NATIVE.mId + requestParams.placementId);
        }

        private void startTimeout() {
            Log.d(TAG, "startWaitingTimeout: timeout Duration = " + timeoutMillis);
            // Removing earlier callbacks first leaves at most one pending timeout, even if this is
            // called more than once.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    timedOut = true;
                    onTimeout();
                }
            }, timeoutMillis);

        }

        private void onTimeout() {
            Log.d(TAG, "onTimeout: ");
            // Clearing the listener after the first report means the timeout fires NETWORK_TIMEOUT
            // at most once, and not at all after destroy().
            if (listener != null) {
                listener.onNativeAdFailed(NativeErrorCode.NETWORK_TIMEOUT);
                listener = null;
            }
        }

        @Override
        public void clear(@NonNull View view) {
            super.clear(view);
            Log.d(TAG, "clear: 控件监听清除");
            // The tracker object is kept, so a later prepare() reuses it instead of creating
            // another.
            if (impressionTracker != null) {
                impressionTracker.clear();
            }
        }

        @Override
        public void prepare(@NonNull StaticNativeViewHolder holder) {
            prepare(holder, null);
        }

        @Override
        public void prepare(@NonNull StaticNativeViewHolder holder, List<View> clickableViews) {
            // Without a main view there is nothing to register, so no click binding, image or
            // tracking is set up.
            if(holder.mainView == null){
                return;
            }

            Log.d(TAG, "prepare 控件的展示和点击事件绑定");
            if (ad != null && mntNative != null) {
                // The call-to-action view is made non-clickable so it does not consume the tap,
                // and the touch reaches the main view registered with the SDK.
                if (holder.callToActionView != null) holder.callToActionView.setClickable(false);
                mntNative.registerView(holder.mainView, ad);
            }

            if (holder.mediaView != null) {
                // Old children are removed first so repeated prepare() calls do not stack image
                // views. The new view fills the media view with center crop and stays empty when
                // there is no main image.
                holder.mediaView.removeAllViews();
                ImageView imageView = new ImageView(holder.mediaView.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(params);
                holder.mediaView.addView(imageView);
                if (getMainImage() != null) {
                    NativeImageHelper.loadImageView(getMainImage(), imageView);
                }
            }

            // The tracker is created once, rooted at the first main view passed in, and later
            // calls keep that root.
            if (impressionTracker == null) {
                impressionTracker = new ImpressionTracker(holder.mainView);
            }

            // Only one view is tracked, chosen in the order media view, main image view, title
            // view; if all three are null, nothing is added to the tracker.
            if (holder.mediaView != null) {
                impressionTracker.addView(holder.mediaView, this);
            } else if (holder.mainImageView != null) {
                impressionTracker.addView(holder.mainImageView, this);
            } else if (holder.titleView != null) {
                impressionTracker.addView(holder.titleView, this);
            }
        }

        @Override
        public void recordImpression(@NonNull final View view) {
            Log.d(TAG, "recordImpression: notifyAdImpressed()");
            notifyAdImpressed();
            // After the base class is notified, a request event keyed by this ad's track key is
            // queued with style "0".
            ReportQueue.add(context, new AdRequestEvent(getTrackKey()).withRequestInfo(requestParams,
                    CustomEventType.BAT_NATIVE.mId, "").withStyle("0"));
        }

        @Override
        public void recordClick() {
            Log.d(TAG, "recordClick: 上传点击事件");
            notifyAdClicked();
            // A click queues a show event that carries this ad itself, also with style "0".
            ReportQueue.add(context, new AdShowEvent(getTrackKey()).withAdInfo(requestParams,
                    "", CustomEventType.BAT_NATIVE.mId).withAd(this).withStyle("0"));

        }
    }
}
