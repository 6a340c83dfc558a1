/*
 * Adapts an AdMob AdView banner to the native-ad custom event interface. buildAd reads the request
 * parameters, weight and expiry from the local extras, builds one AdmobBannerAd and starts its
 * load, and the outer destroy forwards to it. The inner ad runs the load: loadAd sends the request
 * and arms a Handler timeout, and the AdView listener or the timeout then reports success or
 * failure to the CustomEventNativeListener; failure and timeout also drop the listener, so nothing
 * reaches it afterwards. A loaded ad is cached and reported, and prepare later moves the AdView
 * into the holder's ad-choice FrameLayout and registers impression tracking.
 */
package org.galvalor.stark.nativeads.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.galvalor.stark.bodensee.NativeAdCache;
import org.galvalor.stark.bodensee.EventLogger;
import org.galvalor.stark.bodensee.EventTimer;
import org.galvalor.stark.bodensee.ReportQueue;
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
import org.galvalor.stark.nativeads.StaticNativeAd;
import org.galvalor.stark.nativeads.StaticNativeViewHolder;
import org.galvalor.stark.nativeads.impression.ImpressionTracker;

public class AdmobBanner extends CustomEventNative {
    /**
     * The single ad built by buildAd; it stays null when the extras lack request parameters, which
     * is why destroy checks it.
     */
    private AdmobBannerAd ad;

    @Override
    protected CustomEventNative loadNativeAd(@NonNull final Context context,
            @NonNull final CustomEventNativeListener customEventNativeListener,
            @NonNull final Map localExtras, @NonNull final Map serverExtras) {
        return buildAd(context, customEventNativeListener, localExtras, serverExtras);
    }

    /**
     * Only the presence of "request_paramters" is checked; when it is missing the listener gets
     * UNSPECIFIED and no ad is built.
     */
    protected AdmobBanner buildAd(@NonNull final Context context,
            @NonNull final CustomEventNativeListener customEventNativeListener,
            @NonNull final Map<String, Object> localExtras, @NonNull final Map<String, String> serverExtras) {
        if (localExtras.containsKey("request_paramters")) {
            AdRequestParameters requestParameters = (AdRequestParameters) localExtras.get("request_paramters");
            // The weight and expiry entries must also be present, because unboxing a null Float or
            // Long here throws NullPointerException.
            float weight = (Float) localExtras.get("network_weight");
            long expireTime = (Long) localExtras.get("key_native_expire_time");
            ad = new AdmobBannerAd(context, requestParameters, weight, expireTime, customEventNativeListener);
            ad.loadAd(isPersonalizedAdEnable());
        } else {
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
        }
        // Returns this in both branches, so callers get the event object even when the load failed
        // at once.
        return this;
    }

    @Override
    protected void destroy() {
        if (ad != null) {
            ad.destroy();
        }
    }

    @Override
    protected boolean isSupport() {
        try {
            // Class.forName throws ClassNotFoundException when the Google Mobile Ads classes are
            // absent; the catch turns that into false, so true means both classes resolved.
            Class adViewClass = Class.forName("com.google.android.gms.ads.AdView");
            Class adRequestClass = Class.forName("com.google.android.gms.ads.AdRequest");
            Log.d("Stark.AdmobBanner", "AdmobBanner support class" + adViewClass);
            if (adViewClass != null && adRequestClass != null) {
                return true;
            }
        } catch (Exception e) {
            Log.e("Stark.AdmobBanner", "AdmobBanner not support", e);
        }
        return false;
    }

    static class AdmobBannerAd extends StaticNativeAd {
        /**
         * Set by destroy and cleared again by loadAd; listener callbacks and the timeout return
         * early while it is true.
         */
        private boolean destroyed;

        /**
         * Application context.
         */
        @NonNull
        private Context context;
        @NonNull
        private AdRequestParameters requestParams;

        /**
         * Time in milliseconds to wait for ad success or failure.
         */
        @NonNull
        private long timeoutMillis = 15000L;

        @NonNull
        private String adUnitId;

        /**
         * Basic listener with key load-time callbacks.
         */
        @NonNull
        private CustomEventNativeListener listener;

        /**
         * Handler that runs the load timeout.
         */
        private Handler handler = new Handler();

        private AdView adView;
        private NativeClickHandler clickHandler;
        /**
         * Becomes true on the first onAdLoaded, so later loads of the same AdView only trigger a
         * relayout.
         */
        private boolean loaded;
        /**
         * Set by the timeout; reportFailure reads it to report NETWORK_TIMEOUT in place of the
         * real outcome.
         */
        private boolean timedOut;
        /**
         * Set when onAdOpened counts a click for window containers, so onAdLeftApplication does
         * not count the same click again.
         */
        private boolean clicked;
        private ViewGroup adChoiceContainer;
        private StaticNativeViewHolder viewHolder;
        private ImpressionTracker impressionTracker;

        AdmobBannerAd(@NonNull final Context context,
                @NonNull final AdRequestParameters requestParameters,
                @NonNull float weight,
                @NonNull long expireTime,
                @NonNull final CustomEventNativeListener customEventNativeListener) {
            // Holds the application context rather than the caller's, and the click handler and
            // AdView are built on it.
            this.context = context.getApplicationContext();
            this.requestParams = requestParameters;
            this.adUnitId = requestParameters.placementId;
            // Overwrites the 15000 ms default, so the value actually used is always the one in the
            // request parameters.
            this.timeoutMillis = requestParameters.timeout;
            this.listener = customEventNativeListener;

            clickHandler = new NativeClickHandler(this.context);
            adView = new AdView(this.context);
            // The size is fixed at medium rectangle and the unit id comes from placementId; both
            // must be set before loadAd is called.
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(adUnitId);

            setWeight(weight);
            setExpireTime(expireTime);
            setupAdListener();
            // Icon and main image get empty placeholders, since a banner supplies no separate
            // images.
            setIconImage(new NativeImage("", null));
            setMainImage(new NativeImage("", null));
        }

        @Override
        public void destroy() {
            if (adView != null) {
                // The listener is detached before the view is destroyed, so no callback arrives
                // after teardown.
                adView.setAdListener(null);
                adView.destroy();
            }
            if (adChoiceContainer != null) {
                adChoiceContainer.removeAllViews();
                adChoiceContainer = null;
            }
            // Cancels a pending timeout; together with destroyed and the nulled listener this
            // stops every later notification.
            handler.removeCallbacksAndMessages(null);
            destroyed = true;
            listener = null;
            // The timer key is the type id followed by the placement id, the same pairing used for
            // the event type elsewhere in this class.
            EventTimer.getInstance().clearAll(requestParams.sessionId, CustomEventType.ADMOB_BANNER.mId + requestParams.placementId);
            NativeAdCache.removeAd(getTrackKey());
        }

        public void loadAd(boolean enabled) {
            // The request event is logged before the AdRequest is built, so a request is recorded
            // even when adView is null.
            EventLogger.reportAdEvent(context, requestParams, CustomEventType.ADMOB_BANNER.mId);
            AdRequest.Builder builder = new AdRequest.Builder();
            if (!enabled) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras); // non-personalized ads
            }
            Log.d("Stark.Admob.BannerAd", "isPersonalizedAdEnable = " + enabled);

            if (requestParams.gender != null) {
                // Passes the gender as its enum ordinal, so the order of that enum's constants
                // must match what AdRequest.Builder.setGender expects.
                builder.setGender(requestParams.gender.ordinal());
            }
            if (adView != null) {
                adView.loadAd(builder.build());
            }
            // destroyed is reset and the timeout armed after the load call; a destroyed ad that
            // loads again becomes live once more.
            destroyed = false;
            startTimeout();
        }

        void setupAdListener() {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Log.d("Stark.Admob.BannerAd", "onAdClosed() called");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Log.d("Stark.Admob.BannerAd", "onAdFailedToLoad() called with: i = [" + i + "]");
                    // A failure after destroy is ignored entirely: no report and no notification.
                    if (destroyed) {
                        return;
                    }
                    // Cancels the timeout so it cannot report a second failure.
                    handler.removeCallbacksAndMessages(null);
                    NativeErrorCode errorCode;
                    // Maps AdMob's numeric error codes 0 to 3 onto the SDK's codes; any other
                    // value becomes UNSPECIFIED.
                    switch (i) {
                        case 0:
                            errorCode = NativeErrorCode.INTERNAL_ERROR;
                            break;
                        case 1:
                            errorCode = NativeErrorCode.CONNECTION_ERROR;
                            break;
                        case 2:
                            errorCode = NativeErrorCode.NETWORK_INVALID_REQUEST;
                            break;
                        case 3:
                            errorCode = NativeErrorCode.NETWORK_NO_FILL;
                            break;
                        default:
                            errorCode = NativeErrorCode.UNSPECIFIED;
                            break;
                    }
                    // If the timeout already fired, reportFailure sends NETWORK_TIMEOUT instead,
                    // e.g. a late code 3 is reported as NETWORK_TIMEOUT with NETWORK_NO_FILL's
                    // code string as the request id.
                    reportFailure(0, errorCode);
                    // The listener is nulled after notifying, so a later failure or timeout cannot
                    // notify it again.
                    if (listener != null) {
                        listener.onNativeAdFailed(errorCode);
                        listener = null;
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    Log.d("Stark.Admob.BannerAd", "onAdLeftApplication: ");
                    // Counts a click here unless onAdOpened already did; this callback does not
                    // set clicked itself.
                    if (!clicked) {
                        notifyAdClicked();
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    Log.d("Stark.Admob.BannerAd", "onAdOpened() called");
                    if (requestParams.containerType == null) {
                        return;
                    }
                    // Only the two window container types count opening as a click; any other type
                    // or a null type relies on onAdLeftApplication.
                    if (requestParams.containerType == NativeAdOptions.NativeAdContainerType.WINDOW_FOR_LIST
                            || requestParams.containerType == NativeAdOptions.NativeAdContainerType.WINDOW_FOR_CARD) {
                        clicked = true;
                        notifyAdClicked();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.d("Stark.Admob.BannerAd", "onAdLoaded: ");
                    // A repeated load of the same AdView, as on refresh, only asks the parent to
                    // lay out again; the listener is not told twice.
                    if (loaded) {
                        if (adView != null) {
                            ViewGroup parent = (ViewGroup) adView.getParent();
                            if (parent != null) {
                                parent.requestLayout();
                            }
                        }
                        Log.d("Stark.Admob.BannerAd", "onAdLoaded: AdView RequestLayout");
                        return;
                    }
                    loaded = true;
                    ArrayList ressult = new ArrayList<>();
                    // Type, timestamp and request parameters are set before the ad is cached, so
                    // the cache and the listener see complete metadata.
                    setCustomEventType(CustomEventType.ADMOB_BANNER);
                    setTimestamp(System.currentTimeMillis());
                    setRequestParameter(requestParams);

                    ressult.add(AdmobBannerAd.this);

                    // Cancels the timeout, and the ad is cached and reported even when a timeout
                    // already fired; in that case listener is null and no one is notified.
                    handler.removeCallbacksAndMessages(null);
                    NativeAdCache.cacheAd(AdmobBannerAd.this);
                    reportFailure(0, NativeErrorCode.RESULT_0K);
                    if (listener != null) {
                        listener.onNativeAdLoaded(ressult);
                    }
                }
            });
        }

        private void startTimeout() {
            // Clears any earlier pending timeout first, so only one is ever queued.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("Stark.Admob.BannerAd", "onTimeout");
                    if (destroyed) {
                        return;
                    }
                    // Flags the timeout before notifying, so any later onAdFailedToLoad or
                    // onAdLoaded report carries NETWORK_TIMEOUT.
                    timedOut = true;
                    if (listener != null) {
                        listener.onNativeAdFailed(NativeErrorCode.NETWORK_TIMEOUT);
                        listener = null;
                    }
                }
            }, timeoutMillis);
            Log.d("Stark.Admob.BannerAd", "mTimeoutDuration = " + timeoutMillis);
        }

        private void reportFailure(int source, NativeErrorCode errorCode) {
            String requestIds = null;
            // With timedOut set, the real code moves into the request-id field and the reported
            // code becomes NETWORK_TIMEOUT.
            if (timedOut) {
                requestIds = errorCode.code;
                errorCode = NativeErrorCode.NETWORK_TIMEOUT;
            }
            ReportQueue.add(context, new AdFillEvent(getTrackKey())
                    .withFillInfo(requestParams, CustomEventType.ADMOB_BANNER.mId, errorCode, requestIds)
                    .withFillCount(source)
                    .withStyle("2"));
        }

        @Override
        public void recordImpression(@NonNull View view) {
            // The base class is notified first, then an AdRequestEvent is queued for this track
            // key.
            notifyAdImpressed();
            ReportQueue.add(context, new AdRequestEvent(getTrackKey())
                    .withRequestInfo(requestParams, CustomEventType.ADMOB_BANNER.mId, "")
                    .withStyle("2"));
        }

        @Override
        public void recordClick() {
            // A click queues an AdShowEvent for this track key; nothing is sent to the base class
            // here.
            ReportQueue.add(context, new AdShowEvent(getTrackKey())
                    .withAdInfo(requestParams, "", CustomEventType.ADMOB_BANNER.mId)
                    .withStyle("2"));
        }

        @Override
        public void prepare(@NonNull StaticNativeViewHolder viewHolder) {
            Log.d("Stark.Admob.BannerAd", "prepare: ");
            try {
                if (clickHandler != null) {
                    // Drops any click listener on the main view, since the AdView handles its own
                    // clicks.
                    if (viewHolder.mainView != null) {
                        clickHandler.clearOnClickListener(viewHolder.mainView);
                    }
                }
                this.viewHolder = viewHolder;

                // The AdView is hosted only when the holder's ad-choice group is a FrameLayout;
                // otherwise it stays where it is.
                if (this.viewHolder.adChoiceViewGroup != null && this.viewHolder.adChoiceViewGroup instanceof FrameLayout) {
                    adChoiceContainer = this.viewHolder.adChoiceViewGroup;
                    adChoiceContainer.removeAllViews();
                    if (adChoiceContainer.getChildCount() == 0) {
                        try {
                            if (this.adView != null) {
                                // A view can have only one parent, so the AdView's current parent
                                // is emptied before it is added here; every child of that parent
                                // goes with it.
                                ViewGroup parent = (ViewGroup) this.adView.getParent();
                                if (parent != null) {
                                    parent.removeAllViews();
                                }
                                adChoiceContainer.addView(this.adView);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The tracker is created once, on the first holder's main view, and later prepares
                // reuse it.
                if (impressionTracker == null) {
                    impressionTracker = new ImpressionTracker(viewHolder.mainView);
                }
                if (viewHolder.adChoiceViewGroup != null) {
                    impressionTracker.addView(viewHolder.adChoiceViewGroup, this);
                }
            } catch (Exception e) {
                Log.e("Stark.Admob.BannerAd", "prepare error", e);
            }
        }

        @Override
        public void prepare(@NonNull StaticNativeViewHolder viewHolder, List<View> mClickviews) {
            prepare(viewHolder);
        }

        @Override
        public void clear(@NonNull final View view) {
            viewHolder = null;

            // Empties the given view when it is a ViewGroup; otherwise it empties the ad-choice
            // container, which detaches the AdView.
            if (view != null && view instanceof ViewGroup) {
                ((ViewGroup) view).removeAllViews();
            } else if (adChoiceContainer != null && adChoiceContainer instanceof ViewGroup) {
                adChoiceContainer.removeAllViews();
            }
        }

        @Override
        public boolean isBannerType() {
            // Reports this ad as a banner.
            return true;
        }
    }
}
