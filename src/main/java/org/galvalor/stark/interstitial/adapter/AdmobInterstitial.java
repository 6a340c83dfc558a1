/*
 * Adapts a Google Mobile Ads interstitial to the CustomEventInterstitial contract. load reads the
 * placement, session, timeout and expiry values from localExtras, builds an AdmobInterstitialAd
 * and starts its request. The inner ad arms a timeout on a Handler and registers an AdListener
 * that turns SDK callbacks into LoadListener results, InterstitialEventHelper tracking reports and
 * the notify* calls inherited from InterstitialAd. The load callbacks cancel the pending timeout,
 * and the timeout detaches the listener, so only one of them reaches the caller. show acts only
 * once loaded is set, and it moves to the main thread first.
 */
package org.galvalor.stark.interstitial.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.Map;

import org.galvalor.stark.interstitial.CustomEventInterstitial;
import org.galvalor.stark.interstitial.CustomEventType;
import org.galvalor.stark.interstitial.InterstitialAd;
import org.galvalor.stark.interstitial.InterstitialErrorCode;
import org.galvalor.stark.interstitial.bodensee.InterstitialEventHelper;
import org.galvalor.stark.interstitial.bodensee.model.SourceRequestInfo;
import org.galvalor.stark.interstitial.common.Preconditions2;

class AdmobInterstitial extends CustomEventInterstitial {

    private AdmobInterstitialAd innerAd;


    /**
     * Returns this in every case, so failure is signalled only through listener.onAdFailed. The
     * Preconditions2 checks run outside the try, so whatever they do on null input is not turned
     * into INVALID_PARAMETER.
     */
    @Override
    public CustomEventInterstitial load(Context context, Map<String, Object> localExtras, LoadListener listener) {
        Preconditions2.checkNotNullWithMessage(context, "Context can not be null.");
        Preconditions2.checkNotNullWithMessage(localExtras, "LocalExtras can not be null.");
        try {
            String placementId = (String) localExtras.get("placement_id");
            String sessionId = (String) localExtras.get("session_id");
            // These casts unbox Long values. A missing key gives a NullPointerException and an
            // Integer value gives a ClassCastException, and both land in the catch below as
            // INVALID_PARAMETER.
            long timeout = (long) localExtras.get("timeout_duration");
            long expireTime = (long) localExtras.get("key_interstitial_expire_time");
            // Read from the base class and handed to the inner ad, so the request can opt out of
            // personalized ads.
            boolean personalizedAdEnable = this.isPersonalizedAdEnable();
            // A null or empty placement id fails at once, without creating an SDK object.
            if (!TextUtils.isEmpty(placementId)) {
                // Kept in innerAd so destroy can later clear its pending timeout.
                innerAd = new AdmobInterstitialAd(context, placementId, sessionId, listener, timeout, expireTime,personalizedAdEnable);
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
     * Treats the SDK as present when its InterstitialAd class can be loaded. A failed lookup is
     * swallowed and yields false.
     */
    @Override
    public boolean isSupprot() {
        try {
            Class inflateClass = Class.forName("com.google.android.gms.ads.InterstitialAd");
            if (inflateClass != null) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Only disarms the inner ad's timeout. The inner ad has its own destroy.
     */
    @Override
    public void destroy() {
        if (innerAd != null) {
            innerAd.cancelTimeout();
        }
    }

    /**
     * Holds one Google interstitial for one load attempt, plus the state its callbacks share:
     * loaded, timedOut, the mutable listener and the tracking record.
     */
    public class AdmobInterstitialAd extends InterstitialAd {
        private com.google.android.gms.ads.InterstitialAd interstitialAd;

        private Context context;

        private String adUnitId;
        private boolean personalizedAdEnabled;

        private boolean destroyed;
        /**
         * Set only when the SDK reports a load while the listener is still attached. Both isReady
         * and show require it.
         */
        private boolean loaded;

        /**
         * Cleared by onTimeout. After that, late SDK results are still tracked but never
         * forwarded.
         */
        private CustomEventInterstitial.LoadListener listener;

        /**
         * Created without an explicit Looper, so it binds to the constructing thread's Looper, and
         * the timeout runnable runs on that thread.
         */
        private Handler timeoutHandler = new Handler();
        private Runnable timeoutRunnable;
        private long timeoutDuration;

        /**
         * Read by trackLoadResult to tag a result that arrives late as a timeout.
         */
        private boolean timedOut;

        /**
         * Stays null when no session id is given. trackLoadResult then returns early, while the
         * other helper calls receive null.
         */
        private SourceRequestInfo trackingEvent;
        /**
         * Separate from timeoutHandler because show must reach the main thread, whichever thread
         * loaded the ad.
         */
        private Handler mainHandler = new Handler(Looper.getMainLooper());

        AdmobInterstitialAd(Context context, String adUnitId, String sessionId, LoadListener listener, long timeout, long expireTime,boolean personalizedAdEnabled) {
            this.context = context;
            this.adUnitId = adUnitId;
            this.listener = listener;
            timeoutDuration = timeout;
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    onTimeout();
                }
            };
            this.setExpireTime(expireTime);
            this.setCustomEventType(CustomEventType.ADMOB_INTERSTITIAL);
            this.personalizedAdEnabled = personalizedAdEnabled;
            // For example, session id "abc" with a 5000 ms timeout yields a record for this
            // placement with sourceTimeout 5000 and sourceRequestNum 1.
            if (!TextUtils.isEmpty(sessionId)) {
                trackingEvent = new SourceRequestInfo(sessionId);
                trackingEvent.placementId = adUnitId;
                trackingEvent.sourceId = CustomEventType.ADMOB_INTERSTITIAL.mId;
                trackingEvent.sourceTimeout = timeoutDuration;
                trackingEvent.sourceRequestNum = 1;
            }
        }

        /**
         * Reports the request and arms the timeout before the SDK object is built, so setup time
         * counts against the timeout. With timeoutDuration 8000, onTimeout runs 8 s later unless a
         * load or failure callback calls cancelTimeout first.
         */
        private void loadAd() {
            InterstitialEventHelper.onSourceRequested(context, trackingEvent);
            timeoutHandler.postDelayed(timeoutRunnable, timeoutDuration);
            interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
            interstitialAd.setAdUnitId(adUnitId);
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    notifyAdClosed();
                }

                // Cancels the timeout first, so onTimeout cannot report a second failure after
                // this one.
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    cancelTimeout();
                    InterstitialErrorCode errorCode2;
                    // Maps SDK error codes onto InterstitialErrorCode. Any code not listed becomes
                    // UNSPECIFIED.
                    switch (errorCode) {
                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                            errorCode2 = InterstitialErrorCode.NETWORK_INVALID_INTERNAL_STATE;
                            break;
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                            errorCode2 = InterstitialErrorCode.NETWORK_INVALID_REQUEST;
                            break;
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:
                            errorCode2 = InterstitialErrorCode.CONNECTION_ERROR;
                            break;
                        case AdRequest.ERROR_CODE_NO_FILL:
                            errorCode2 = InterstitialErrorCode.NETWORK_NO_FILL;
                            break;
                        default:
                            errorCode2 = InterstitialErrorCode.UNSPECIFIED;
                            break;
                    }
                    // A type of 0 marks a failed load and 1 a successful one.
                    trackLoadResult(0, errorCode2);
                    if (listener != null) {
                        listener.onAdFailed(errorCode2);
                    }
                }

                // Leaving the application is what gets reported as a click for this ad.
                @Override
                public void onAdLeftApplication() {
                    notifyAdClicked(AdmobInterstitialAd.this);
                }

                @Override
                public void onAdOpened() {
                    AdmobInterstitialAd.this.setIsShown(true);
                    notifyAdImpressed(AdmobInterstitialAd.this);
                }

                @Override
                public void onAdLoaded() {
                    // Tracked before the timeout is cancelled. If the timeout already fired,
                    // trackLoadResult records NETWORK_TIMEOUT with RESULT_0K's code attached.
                    trackLoadResult(1, InterstitialErrorCode.RESULT_0K);
                    cancelTimeout();
                    setTimestamp(System.currentTimeMillis());
                    // After a timeout the listener is null, so loaded stays false and isReady
                    // returns false even though the SDK holds an ad.
                    if (listener != null) {
                        loaded = true;
                        listener.onAdLoaded(AdmobInterstitialAd.this);
                    }
                }

            });
            AdRequest.Builder builder = new AdRequest.Builder();
            // When personalization is disabled, the "npa" network extra set to "1" asks AdMob for
            // non-personalized ads. Otherwise the request carries no extras.
            if (!personalizedAdEnabled) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
            interstitialAd.loadAd(builder.build());
        }

        /**
         * removeCallbacksAndMessages(null) clears everything queued on timeoutHandler, which only
         * ever holds timeoutRunnable. Calling it again, or after the runnable has run, does
         * nothing more.
         */
        private void cancelTimeout() {
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacksAndMessages(null);
            }
        }

        @Override
        public boolean isReady() {
            return interstitialAd != null && loaded;
        }

        /**
         * Posts to the main thread and re-checks loaded when the runnable runs. If the ad is not
         * ready, the call does nothing.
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
         * Only sets the flag that isDestroy reports. The SDK object and the timeout are left as
         * they are.
         */
        @Override
        public void destroy() {

            this.destroyed = true;

        }

        @Override
        public boolean isDestroy() {
            return destroyed;
        }


        /*******helper function as below********/

        private void onTimeout() {
            // Marks the attempt as timed out, reports NETWORK_TIMEOUT once, then drops the
            // listener so later SDK callbacks cannot report a second outcome.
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
            // After a timeout, the outcome is reported as NETWORK_TIMEOUT and the real code is
            // sent as the extra value; otherwise the real code is sent with no extra. For example,
            // a no-fill after the timeout sends NETWORK_TIMEOUT plus NETWORK_NO_FILL's code.
            if (timedOut) {
                InterstitialEventHelper.reportSourceResult(context, trackingEvent, type, InterstitialErrorCode.NETWORK_TIMEOUT, resultCode.code);
            } else {
                InterstitialEventHelper.reportSourceResult(context, trackingEvent, type, resultCode, null);

            }
        }

        @Override
        public void recordClick() {
            InterstitialEventHelper.reportAdClosed(context, trackingEvent,"");
        }

        @Override
        public void recordImpression() {
            InterstitialEventHelper.reportAdShown(context, trackingEvent,"");
        }

    }

}
