/*
 * Adapts a third-party banner ad view to the native-ad custom event interface. loadAd takes the
 * request parameters, weight and expiry from the local extras and starts a BannerAd, which builds
 * the banner view, registers load, display and click callbacks and arms a timeout. Whichever of
 * success, network failure or timeout comes first is reported to the listener, and the failure and
 * timeout paths then clear the listener so later outcomes go unheard. Fill results go to the
 * report queue, and a result that arrives after the timeout is recorded as a timeout. Once loaded,
 * prepare puts the banner view into the holder's ad-choice frame and registers it for impression
 * tracking.
 */
package org.galvalor.stark.nativeads.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.b.a.b_2;
import com.b.e.a_2;
import com.b.e.c_2;
import com.b.e.d_2;
import com.b.e.g_2;
import com.b.e.n;
import com.b.e.o;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.galvalor.stark.bodensee.EventLogger;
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

public class ApplovinBanner extends CustomEventNative {
    private BannerAd bannerAd;

    /**
     * Needs the request parameters entry; without it the listener fails with UNSPECIFIED at once.
     * The weight and expiry entries are unboxed by cast, so they must hold a Float and a Long, or
     * a ClassCastException is thrown (a NullPointerException if they are absent). Returns this in
     * both cases; the load outcome arrives only through the listener.
     */
    protected ApplovinBanner loadAd(@NonNull final Context context, @NonNull final CustomEventNativeListener listener,
            @NonNull final Map<String, Object> localExtras, @NonNull final Map<String, String> serverExtras) {
        if (localExtras.containsKey("request_paramters")) {
            o.b(context);
            AdRequestParameters parameters = (AdRequestParameters) localExtras.get("request_paramters");
            float weight = (float) localExtras.get("network_weight");
            long timeout = (long) localExtras.get("key_native_expire_time");
            bannerAd = new BannerAd(context, parameters, weight, timeout, listener);
            bannerAd.load(isPersonalizedAdEnable());
        } else {
            listener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
        }
        return this;
    }

    @Override
    protected CustomEventNative loadNativeAd(@NonNull Context context, @NonNull CustomEventNativeListener listener,
            @NonNull Map map, @NonNull Map map1) {
        // The raw maps pass unchecked to the typed overload.
        return loadAd(context, listener, map, map1);
    }

    @Override
    protected void destroy() {
        // Null until a load with request parameters has run.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    @Override
    protected boolean isSupport() {
        // Class.forName throws when the class is not on the classpath, so reaching the return
        // means the library is bundled; any exception yields false.
        try {
            Class<?> aClass = Class.forName("com.b.a.b");
            Log.d("Stark.ApplovinBanner", "AppLovinBanner support class" + aClass);
            if (aClass != null) {
                return true;
            }
        } catch (Exception e) {
            Log.e("Stark.ApplovinBanner", "AppLovinBanner not support", e);
        }
        return false;
    }

    /**
     * One banner load attempt that is also the loaded ad handed to the listener; its destroyed and
     * timedOut flags decide how callbacks that race with the timeout behave.
     */
    static class BannerAd extends StaticNativeAd {
        @NonNull
        private Context context;

        @NonNull
        private AdRequestParameters requestParameter;

        @NonNull
        private String adUnitId;

        @NonNull
        private CustomEventNative.CustomEventNativeListener listener;

        private b_2 adView;
        private NativeClickHandler clickHandler;
        private ImpressionTracker impressionTracker;
        /**
         * Set by destroy and cleared by load; the failure and timeout callbacks return early while
         * it is set.
         */
        private boolean destroyed;
        private boolean timedOut;
        /**
         * Bound to the Looper of the constructing thread, so that thread must have one; the
         * timeout runs there.
         */
        private Handler handler = new Handler();
        /**
         * Milliseconds; the 15000 default is always replaced by the request parameter's timeout in
         * the constructor.
         */
        @NonNull
        private long timeoutDuration = 15000L;
        private ViewGroup adChoiceContainer;
        private StaticNativeViewHolder viewHolder;

        BannerAd(@NonNull Context context, @NonNull AdRequestParameters parameter, @NonNull float weight,
                @NonNull long timeout, @NonNull CustomEventNativeListener listener) {
            // Keeping the application context avoids holding an Activity for the ad's lifetime.
            this.context = context.getApplicationContext();
            this.requestParameter = parameter;
            this.adUnitId = parameter.placementId;
            // The load timeout comes from the parameters, while the separate timeout argument sets
            // the expiry of the loaded ad.
            this.timeoutDuration = parameter.timeout;
            this.listener = listener;
            clickHandler = new NativeClickHandler(this.context);
            setWeight(weight);
            setExpireTime(timeout);
        }

        @Override
        public void destroy() {
            if (adView != null) {
                adView.b();
                adView = null;
            }
            if (adChoiceContainer != null) {
                adChoiceContainer.removeAllViews();
                adChoiceContainer = null;
            }
            // Drops a pending timeout so it cannot fire after destroy.
            handler.removeCallbacksAndMessages(null);
            destroyed = true;
            listener = null;
        }

        public void load(boolean isPersonalizedAdEnable) {
            Log.i("Stark.AppLovin.BannerAd", "load: ");
            EventLogger.reportAdEvent(context, requestParameter, CustomEventType.APPLOVIN_BANNER_MB.mId);
            n.a(isPersonalizedAdEnable, context);
            Log.d("Stark.AppLovin.BannerAd", "isPersonalizedAdEnable = " + isPersonalizedAdEnable);
            adView = new b_2(g_2.a, adUnitId, context);
            setAdListeners(adView);
            adView.a();
            // Cleared so failure and timeout callbacks for this load are handled.
            destroyed = false;
            // Armed after the request; the first success or failure callback cancels it.
            startTimeout();
        }

        void setAdListeners(b_2 adView) {
            adView.setAdLoadListener(new d_2() {
                @Override
                public void a(a_2 ad) {
                    ArrayList<StaticNativeAd> arrayList = new ArrayList<>();
                    setCustomEventType(CustomEventType.APPLOVIN_BANNER_MB);
                    setTimestamp(System.currentTimeMillis());
                    setRequestParameter(requestParameter);
                    arrayList.add(BannerAd.this);
                    Log.d("Stark.AppLovin.BannerAd", "adReceived ");
                    // Reports a fill with RESULT_0K; if the timeout already fired, trackFailure
                    // records it as NETWORK_TIMEOUT instead.
                    trackFailure(0, NativeErrorCode.RESULT_0K);
                    // After a timeout or destroy the listener is null, so a late fill is not
                    // delivered.
                    if (listener != null) {
                        listener.onNativeAdLoaded(arrayList);
                    }
                    // Cancels the pending timeout; unlike the failure paths, the listener stays
                    // set.
                    handler.removeCallbacksAndMessages(null);
                }

                @Override
                public void a(int error) {
                    if (destroyed) {
                        return;
                    }
                    handler.removeCallbacksAndMessages(null);
                    // map the network's error code to a native error code
                    NativeErrorCode errorCode;
                    // For example 204 becomes NETWORK_NO_FILL and -500 NETWORK_TIMEOUT; any
                    // unlisted code, such as -1, becomes UNSPECIFIED.
                    switch (error) {
                        case 204:
                            errorCode = NativeErrorCode.NETWORK_NO_FILL;
                            break;
                        case -103:
                            errorCode = NativeErrorCode.NETWORK_INVALID_REQUEST;
                            break;
                        case -400:
                            errorCode = NativeErrorCode.CONNECTION_ERROR;
                            break;
                        case -500:
                            errorCode = NativeErrorCode.NETWORK_TIMEOUT;
                            break;
                        default:
                            errorCode = NativeErrorCode.UNSPECIFIED;
                            break;
                    }
                    Log.d("Stark.AppLovin.BannerAd", "failedToReceiveAd ==" + errorCode.toString() + " " + error);
                    trackFailure(0, errorCode);
                    if (listener != null) {
                        listener.onNativeAdFailed(errorCode);
                        // Nulled so no later callback can report a second outcome.
                        listener = null;
                    }
                }
            });

            adView.setAdDisplayListener(new c_2() {
                @Override
                public void b(a_2 ad) {
                    Log.d("Stark.AppLovin.BannerAd", "Banner Displayed");
                }

                @Override
                public void a_(a_2 ad) {
                    Log.d("Stark.AppLovin.BannerAd", "Banner Hidden");
                }
            });

            adView.setAdClickListener(new com.b.e.b_2() {
                @Override
                public void a(a_2 ad) {
                    Log.d("Stark.AppLovin.BannerAd", "Banner Clicked");
                    // Clicks come from the banner view's own listener, not from the holder's
                    // views.
                    notifyAdClicked();
                }
            });
        }

        private void startTimeout() {
            // Clears any earlier timeout so only one is pending at a time.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("Stark.AppLovin.BannerAd", "onTimeout");
                    if (destroyed) {
                        return;
                    }
                    // Marks the load as timed out so a later fill or failure report is rewritten
                    // as NETWORK_TIMEOUT.
                    timedOut = true;
                    if (listener != null) {
                        listener.onNativeAdFailed(NativeErrorCode.NETWORK_TIMEOUT);
                        listener = null;
                    }
                }
            }, timeoutDuration);
            Log.d("Stark.AppLovin.BannerAd", "mTimeoutDuration = " + timeoutDuration);
        }

        private void trackFailure(int fromCache, NativeErrorCode errorCode) {
            String thirdCode = null;
            // Example: a 204 that arrives after the timeout is reported as NETWORK_TIMEOUT, with
            // the NETWORK_NO_FILL code kept as thirdCode.
            if (timedOut) {
                thirdCode = errorCode.code;
                errorCode = NativeErrorCode.NETWORK_TIMEOUT;
            }
            // fromCache becomes the fill count; both callers pass 0.
            ReportQueue.add(context, new AdFillEvent(getTrackKey())
                    .withFillInfo(requestParameter, CustomEventType.APPLOVIN_BANNER_MB.mId, errorCode, thirdCode)
                    .withFillCount(fromCache)
                    .withStyle("2")
            );
        }

        @Override
        public void recordImpression(@NonNull View view) {
            // Notifies the base class first, then queues a style 2 event for this ad's track key.
            notifyAdImpressed();
            ReportQueue.add(context,
                    new AdRequestEvent(getTrackKey())
                            .withRequestInfo(requestParameter, CustomEventType.APPLOVIN_BANNER_MB.mId, "")
                            .withStyle("2")
            );
        }

        @Override
        public void recordClick() {
            ReportQueue.add(context,
                    new AdShowEvent(getTrackKey())
                            .withAdInfo(requestParameter, "", CustomEventType.APPLOVIN_BANNER_MB.mId)
                            .withStyle("2")
            );
        }

        @Override
        public void prepare(@NonNull StaticNativeViewHolder viewHolder) {
            Log.d("Stark.AppLovin.BannerAd", "prepare: ");
            try {
                // Clears click listeners the handler may have set on the main view, since this
                // ad's clicks come from the banner view.
                if (clickHandler != null && viewHolder.mainView != null) {
                    clickHandler.clearOnClickListener(viewHolder.mainView);
                }

                this.viewHolder = viewHolder;
                // The banner is placed only when the ad-choice group is a FrameLayout; other
                // groups still get impression tracking below.
                if (this.viewHolder.adChoiceViewGroup != null && this.viewHolder.adChoiceViewGroup instanceof FrameLayout) {
                    adChoiceContainer = this.viewHolder.adChoiceViewGroup;
                    adChoiceContainer.removeAllViews();
                    if (adChoiceContainer.getChildCount() == 0) {
                        if (adView != null) {
                            try {
                                // A view can have only one parent and addView throws if it already
                                // has one, so the banner is first detached from any earlier
                                // container, which is emptied entirely.
                                ViewGroup viewGroup = (ViewGroup) adView.getParent();
                                if (viewGroup != null) {
                                    viewGroup.removeAllViews();
                                }
                                adChoiceContainer.addView(adView);
                            } catch (Exception e) {
                                // A failed attach is logged here and the rest of prepare still
                                // runs.
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // Built once, on the first holder's main view, and reused by later prepare calls.
                if (impressionTracker == null) {
                    impressionTracker = new ImpressionTracker(viewHolder.mainView);
                }

                if (viewHolder.adChoiceViewGroup != null) {
                    // The ad-choice group is tracked with this ad, whether or not the banner was
                    // placed in it.
                    impressionTracker.addView(viewHolder.adChoiceViewGroup, this);
                }
            } catch (Exception e) {
                // Any failure while preparing is logged instead of being thrown to the caller.
                Log.e("Stark.AppLovin.BannerAd", "prepare error", e);
            }
        }

        @Override
        public void prepare(@NonNull StaticNativeViewHolder viewHolder, List<View> clickableViews) {
            // The clickable views are ignored because the banner handles its own clicks.
            prepare(viewHolder);
        }

        @Override
        public void clear(@NonNull View view) {
            viewHolder = null;
            // A ViewGroup argument is emptied; otherwise the ad-choice container is emptied, which
            // detaches the banner so a later prepare can place it again.
            if (view != null && view instanceof ViewGroup) {
                ((ViewGroup) view).removeAllViews();
            } else {
                if (adChoiceContainer != null && adChoiceContainer instanceof ViewGroup) {
                    adChoiceContainer.removeAllViews();
                }
            }
        }


        @Override
        public boolean isBannerType() {
            return true;
        }
    }

}
