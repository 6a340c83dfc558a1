/*
 * Wraps a com.facebook.ads interstitial in the CustomEventInterstitial contract. load reads its
 * settings from localExtras and starts a FacebookInnerInterstitial, which acts as the SDK's
 * InterstitialAdListener for its own ad. Loading arms a timeout, and the SDK callbacks feed the
 * LoadListener, the tracking reports and the inherited notify* methods. Load callbacks cancel the
 * timeout and the timeout nulls the listener, so the caller hears one load outcome. show and
 * destroy run on the main thread through mainHandler, and the SDK object is released either on
 * dismissal or on destroy.
 */
package org.galvalor.stark.interstitial.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

import java.util.Map;

import org.galvalor.stark.interstitial.CustomEventInterstitial;
import org.galvalor.stark.interstitial.CustomEventType;
import org.galvalor.stark.interstitial.InterstitialAd;
import org.galvalor.stark.interstitial.InterstitialErrorCode;
import org.galvalor.stark.interstitial.bodensee.InterstitialEventHelper;
import org.galvalor.stark.interstitial.bodensee.model.SourceRequestInfo;
import org.galvalor.stark.interstitial.common.Preconditions2;

class FacebookInterstitial extends CustomEventInterstitial {

    private FacebookInnerInterstitial innerAd;

    /**
     * No personalization flag is read here. Failures surface only through listener.onAdFailed, and
     * this is always returned.
     */
    @Override
    public CustomEventInterstitial load(Context context, Map<String, Object> localExtras, LoadListener listener) {
        Preconditions2.checkNotNullWithMessage(context, "Context can not be null.");
        Preconditions2.checkNotNullWithMessage(localExtras, "LocalExtras can not be null.");
        try {
            String placementId = (String) localExtras.get("placement_id");
            String sessionId = (String) localExtras.get("session_id");
            // These are unboxing casts. A missing or non-Long entry throws and is caught below as
            // INVALID_PARAMETER.
            long timeout = (long) localExtras.get("timeout_duration");
            long expireTime = (long) localExtras.get("key_interstitial_expire_time");
            // A null or empty placement id gives an immediate INVALID_PARAMETER, and no SDK object
            // is created.
            if (!TextUtils.isEmpty(placementId)) {
                innerAd = new FacebookInnerInterstitial(context, placementId, sessionId, listener, timeout, expireTime);
                innerAd.loadAd();
            } else {
                if (listener != null) {
                    listener.onAdFailed(InterstitialErrorCode.INVALID_PARAMETER);
                }
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onAdFailed(InterstitialErrorCode.INVALID_PARAMETER);
            }
        }
        return this;
    }

    /**
     * True when com.facebook.ads.InterstitialAd can be loaded. Lookup failures return false.
     */
    @Override
    public boolean isSupprot() {
        try {
            Class inflateClass = Class.forName("com.facebook.ads.InterstitialAd");
            if (inflateClass != null) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Only disarms the inner ad's timeout. Releasing the SDK object is handled by the inner
     * destroy.
     */
    @Override
    public void destroy() {
        if (innerAd != null) {
            innerAd.cancelTimeout();
        }
    }

    /**
     * Registers itself as the listener of its own SDK ad, so every SDK callback lands on this
     * object and shares its loaded, timedOut and listener state.
     */
    public class FacebookInnerInterstitial extends InterstitialAd implements InterstitialAdListener {
        private com.facebook.ads.InterstitialAd interstitialAd;

        private Context context;

        private String placementId;

        private boolean destroyed;
        /**
         * True only after a load is reported while the listener is still attached.
         */
        private boolean loaded;

        /**
         * Dropped by onTimeout. After that, onAdLoaded and onError still track results but no
         * longer notify.
         */
        private CustomEventInterstitial.LoadListener listener;

        /**
         * Uses the constructing thread's Looper, so the timeout runs on that thread.
         */
        private Handler timeoutHandler = new Handler();
        private Runnable timeoutRunnable;
        private long timeoutDuration;

        private boolean timedOut;

        private SourceRequestInfo trackingEvent;
        /**
         * A main-thread handler used by show and destroy, which touch the SDK object.
         */
        private Handler mainHandler = new Handler(Looper.getMainLooper());

        FacebookInnerInterstitial(Context context, String placementId, String sessionId, LoadListener listener, long timeout, long expireTime) {
            this.context = context;
            this.placementId = placementId;
            this.listener = listener;
            timeoutDuration = timeout;
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    onTimeout();
                }
            };
            this.setExpireTime(expireTime);
            this.setCustomEventType(CustomEventType.FACEBOOK_INTERSTITIAL);
            // Without a session id, trackingEvent stays null and trackLoadResult reports nothing.
            if (!TextUtils.isEmpty(sessionId)) {
                trackingEvent = new SourceRequestInfo(sessionId);
                trackingEvent.placementId = this.placementId;
                trackingEvent.sourceId = CustomEventType.FACEBOOK_INTERSTITIAL.mId;
                trackingEvent.sourceTimeout = timeoutDuration;
                trackingEvent.sourceRequestNum = 1;
            }
        }

        /**
         * Reports the request and arms the timeout before the SDK object is created, so the whole
         * load counts toward timeoutDuration. For example, 6000 ms fires onTimeout 6 s later
         * unless onAdLoaded or onError cancels it.
         */
        private void loadAd() {
            InterstitialEventHelper.onSourceRequested(context, trackingEvent);
            timeoutHandler.postDelayed(timeoutRunnable, timeoutDuration);
            interstitialAd = new com.facebook.ads.InterstitialAd(context, placementId);
            interstitialAd.setAdListener(this);
            interstitialAd.loadAd();
        }

        /**
         * Clears all queued work on timeoutHandler, whose only task is timeoutRunnable. Repeat
         * calls do nothing more.
         */
        private void cancelTimeout() {
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacksAndMessages(null);
            }
        }

        @Override
        public boolean isDestroy() {
            return destroyed;
        }

        @Override
        public boolean isReady() {
            return interstitialAd != null && loaded;
        }

        /**
         * loaded and the SDK object are re-checked on the main thread when the post runs, so a
         * show after the object was released does nothing.
         */
        @Override
        public void show() {
            try {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (interstitialAd != null && loaded) {
                            interstitialAd.show();
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        /**
         * Posted so the release runs on the main thread, after any show already queued there.
         * destroyed is set only while an SDK object still exists.
         */
        @Override
        public void destroy() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (interstitialAd != null) {
                        destroyed = true;
                        interstitialAd.destroy();
                        interstitialAd = null;
                    }
                }
            });
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            setIsShown(true);
            notifyAdImpressed(FacebookInnerInterstitial.this);
        }

        /**
         * Releases the SDK object after closing, so isReady returns false and a later show does
         * nothing.
         */
        @Override
        public void onInterstitialDismissed(Ad ad) {
            if (interstitialAd != null) {
                interstitialAd.destroy();
                interstitialAd = null;
            }
            notifyAdClosed();
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Cancels the timeout first, so onTimeout cannot report again.
            cancelTimeout();
            int errorCode = adError.getErrorCode();
            InterstitialErrorCode errorCode2;
            // SDK codes become InterstitialErrorCode values. Unlisted codes become UNSPECIFIED.
            switch (errorCode) {
                case AdError.INTERNAL_ERROR_CODE:
                    errorCode2 = InterstitialErrorCode.NETWORK_INVALID_INTERNAL_STATE;
                    break;
                case AdError.NETWORK_ERROR_CODE:
                    errorCode2 = InterstitialErrorCode.CONNECTION_ERROR;
                    break;
                case AdError.NO_FILL_ERROR_CODE:
                    errorCode2 = InterstitialErrorCode.NETWORK_NO_FILL;
                    break;
                default:
                    errorCode2 = InterstitialErrorCode.UNSPECIFIED;
                    break;
            }
            trackLoadResult(0, errorCode2);
            if (listener != null) {
                listener.onAdFailed(errorCode2);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // The timeout is cancelled before tracking. If it had already run, trackLoadResult
            // logs NETWORK_TIMEOUT with RESULT_0K's code.
            cancelTimeout();
            setTimestamp(System.currentTimeMillis());
            trackLoadResult(1, InterstitialErrorCode.RESULT_0K);
            // After a timeout, the listener is null and loaded stays false, so a late fill is
            // never shown.
            if (listener != null) {
                loaded = true;
                listener.onAdLoaded(FacebookInnerInterstitial.this);
            }
        }

        /**
         * A click also clears any pending timeout before notifyAdClicked runs.
         */
        @Override
        public void onAdClicked(Ad ad) {
            cancelTimeout();
            notifyAdClicked(this);
        }

        /**
         * The SDK's impression logging is ignored. The impression is raised in
         * onInterstitialDisplayed instead.
         */
        @Override
        public void onLoggingImpression(Ad ad) {

        }

        /*******helper function as below********/

        private void onTimeout() {
            // Marks the timeout, reports NETWORK_TIMEOUT once and detaches the listener.
            timedOut = true;
            if (listener != null) {
                listener.onAdFailed(InterstitialErrorCode.NETWORK_TIMEOUT);
                listener = null;
            }
        }

        private void trackLoadResult(int type, InterstitialErrorCode resultCode) {
            if (trackingEvent == null) {
                return;
            }
            // For example, an onError with no fill after the timeout reports NETWORK_TIMEOUT, with
            // NETWORK_NO_FILL's code as the extra value.
            if (timedOut) {
                InterstitialEventHelper.reportSourceResult(context, trackingEvent, type, InterstitialErrorCode.NETWORK_TIMEOUT, resultCode.code);
            } else {
                InterstitialEventHelper.reportSourceResult(context, trackingEvent, type, resultCode, null);

            }
        }

        @Override
        public void recordImpression() {
            InterstitialEventHelper.reportAdShown(context, trackingEvent,"");
        }

        @Override
        public void recordClick() {
            InterstitialEventHelper.reportAdClosed(context, trackingEvent,"");
        }

    }

}
