/*
 * Adapts an interstitial from the library in the com.b packages to the CustomEventInterstitial
 * contract. load pulls the placement, session, timeout and expiry from localExtras and hands them
 * to an ApplovinInterstitialAd, whose loadAd arms a timeout and issues the request. The request
 * callback turns a loaded ad or a numeric error into LoadListener calls and tracking reports. The
 * loaded ad is kept and passed on in show, together with click and display listeners. The
 * callbacks cancel the pending timeout, and the timeout clears the listener, so only one outcome
 * reaches the caller.
 */
package org.galvalor.stark.interstitial.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.b.a.g_2;
import com.b.a.h_2;
import com.b.e.b_2;
import com.b.e.d_2;
import com.b.e.n;
import com.b.e.o;

import java.util.Map;

import org.galvalor.stark.interstitial.CustomEventInterstitial;
import org.galvalor.stark.interstitial.CustomEventType;
import org.galvalor.stark.interstitial.InterstitialAd;
import org.galvalor.stark.interstitial.InterstitialErrorCode;
import org.galvalor.stark.interstitial.bodensee.InterstitialEventHelper;
import org.galvalor.stark.interstitial.bodensee.model.SourceRequestInfo;
import org.galvalor.stark.interstitial.common.Preconditions2;

class ApplovinInterstitial extends CustomEventInterstitial {

    private ApplovinInterstitialAd innerAd;

    /**
     * Always returns this. Problems are reported only through listener.onAdFailed.
     */
    @Override
    public CustomEventInterstitial load(Context context, Map<String, Object> localExtras, LoadListener listener) {
        Preconditions2.checkNotNullWithMessage(context, "Context can not be null.");
        Preconditions2.checkNotNullWithMessage(localExtras, "LocalExtras can not be null.");
        try {
            // Runs inside the try, so any exception it raises is reported as INVALID_PARAMETER,
            // the same as a bad extra.
            o.b(context);
            String placementId = (String) localExtras.get("placement_id");
            String sessionId = (String) localExtras.get("session_id");
            // These are unboxing casts. A missing key or a non-Long value throws and falls into
            // the catch.
            long timeout = (long) localExtras.get("timeout_duration");
            long expireTime = (long) localExtras.get("key_interstitial_expire_time");
            boolean personalizedAdEnable = this.isPersonalizedAdEnable();
            // A null or empty placement id fails at once, and no request is made.
            if (!TextUtils.isEmpty(placementId)) {
                innerAd = new ApplovinInterstitialAd(context, placementId, sessionId, listener, timeout, expireTime,personalizedAdEnable);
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
     * Reports support when the class named com.b.a.h resolves. Lookup failures are swallowed and
     * return false.
     */
    @Override
    public boolean isSupprot() {
        try {
            Class inflateClass = Class.forName("com.b.a.h");
            if (inflateClass != null) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Only clears the inner ad's pending timeout.
     */
    @Override
    public void destroy() {
        if (innerAd != null) {
            innerAd.cancelTimeout();
        }
    }

    /**
     * Represents one load attempt and its display state. loadedAd, timedOut and the mutable
     * listener are shared by loadAd's callback, the timeout and show.
     */
    public class ApplovinInterstitialAd extends InterstitialAd {
        private h_2 applovinAd;

        private Context context;

        private String placementId;

        private boolean destroyed;

        /**
         * Set to null by onTimeout, so a load result that arrives later is tracked but not
         * forwarded.
         */
        private CustomEventInterstitial.LoadListener listener;

        /**
         * Bound to the constructing thread's Looper, so the timeout runs on that thread.
         */
        private Handler timeoutHandler = new Handler();
        private Runnable timeoutRunnable;
        private long timeoutDuration;
        private boolean timedOut;

        private SourceRequestInfo trackingEvent;

        /**
         * Filled only when the load succeeds while a listener is still attached. show needs it.
         */
        private com.b.e.a_2 loadedAd;

        private boolean personalizedAdEnabled;

        ApplovinInterstitialAd(Context context, String placementId, String sessionId, LoadListener listener, long timeout, long expireTime,boolean personalizedAdEnabled) {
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
            this.setCustomEventType(CustomEventType.APPLOVIN_INTERSTITIAL);
            this.personalizedAdEnabled = personalizedAdEnabled;
            // With no session id, trackingEvent stays null and trackLoadResult skips every report.
            if (!TextUtils.isEmpty(sessionId)) {
                trackingEvent = new SourceRequestInfo(sessionId);
                trackingEvent.placementId = this.placementId;
                trackingEvent.sourceId = CustomEventType.APPLOVIN_INTERSTITIAL.mId;
                trackingEvent.sourceTimeout = timeoutDuration;
                trackingEvent.sourceRequestNum = 1;
            }
        }

        /**
         * The request is reported and the timeout armed before the request is issued, so setup
         * time counts against timeoutDuration. With 10000, onTimeout fires 10 s later unless a
         * callback below calls cancelTimeout first.
         */
        private void loadAd() {
            InterstitialEventHelper.onSourceRequested(context, trackingEvent);
            timeoutHandler.postDelayed(timeoutRunnable, timeoutDuration);
            // Receives personalizedAdEnabled and the context before the ad object is created and
            // the request is made.
            n.a(personalizedAdEnabled, context);
            applovinAd = g_2.a(o.c(context), context);
            o.c(context).N().a(placementId, new d_2() {
                // On success, tracking runs first, so a result after a timeout is logged as
                // NETWORK_TIMEOUT carrying RESULT_0K's code.
                @Override
                public void a(com.b.e.a_2 ad) {
                    trackLoadResult(1, InterstitialErrorCode.RESULT_0K);
                    cancelTimeout();
                    setTimestamp(System.currentTimeMillis());
                    // A late success after a timeout leaves loadedAd null, so show does nothing
                    // for it.
                    if (listener != null) {
                        loadedAd = ad;
                        listener.onAdLoaded(ApplovinInterstitialAd.this);
                    }
                }

                // On failure, the timeout is cancelled before the code is mapped, so onTimeout
                // cannot add a second failure.
                @Override
                public void a(int i) {
                    cancelTimeout();
                    InterstitialErrorCode errorCode;
                    // The listed numeric codes map onto InterstitialErrorCode. For example, -500
                    // is forwarded as NETWORK_TIMEOUT, and any unlisted code becomes UNSPECIFIED.
                    switch (i) {
                        case 204:
                            errorCode = InterstitialErrorCode.NETWORK_NO_FILL;
                            break;
                        case -400:
                            errorCode = InterstitialErrorCode.CONNECTION_ERROR;
                            break;
                        case -103:
                            errorCode = InterstitialErrorCode.NETWORK_INVALID_REQUEST;
                            break;
                        case -500:
                            errorCode = InterstitialErrorCode.NETWORK_TIMEOUT;
                            break;
                        default:
                            errorCode = InterstitialErrorCode.UNSPECIFIED;
                            break;
                    }
                    trackLoadResult(0, errorCode);
                    if (listener != null) {
                        listener.onAdFailed(errorCode);
                    }
                }
            });
        }

        private void cancelTimeout() {
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacksAndMessages(null);
            }
        }

        /**
         * Delegates to b() on the object created in loadAd. Before loadAd runs, that object is
         * null and the result is false.
         */
        @Override
        public boolean isReady() {
            return applovinAd != null && applovinAd.b();
        }

        /**
         * Does nothing until both the object from loadAd and a loaded ad exist. The click and
         * display listeners are attached before the loaded ad is passed on, and any exception is
         * swallowed.
         */
        @Override
        public void show() {
            if (applovinAd != null && loadedAd != null) {
                try {
                    applovinAd.a(adClickListener);
                    applovinAd.a(adDisplayListener);
                    applovinAd.a(loadedAd);
                } catch (Exception e) {
                }
            }
        }


        /**
         * Only sets the flag that isDestroy returns.
         */
        @Override
        public void destroy() {
            destroyed = true;
        }

        @Override
        public boolean isDestroy() {
            return destroyed;
        }

        /**
         * On display, b marks the ad as shown and fires the impression notification. On close, a_
         * forwards the close.
         */
        com.b.e.c_2 adDisplayListener = new com.b.e.c_2() {
            @Override
            public void b(com.b.e.a_2 ad) {
                // Also clears any timeout that is still pending.
                cancelTimeout();
                ApplovinInterstitialAd.this.setIsShown(true);
                notifyAdImpressed(ApplovinInterstitialAd.this);
            }

            @Override
            public void a_(com.b.e.a_2 ad) {
                notifyAdClosed();
            }
        };

        /**
         * On click, clears any pending timeout and fires notifyAdClicked for this ad.
         */
        b_2 adClickListener = new b_2() {
            @Override
            public void a(com.b.e.a_2 ad) {
                cancelTimeout();
                notifyAdClicked(ApplovinInterstitialAd.this);
            }
        };

        /*******helper function as below********/

        private void onTimeout() {
            // Records the timeout, reports NETWORK_TIMEOUT once and detaches the listener, so the
            // request callback cannot report a second result.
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
            // A timed-out attempt is logged as NETWORK_TIMEOUT with the actual code as the extra
            // value; otherwise the actual code is sent alone. For example, a 204 failure after the
            // timeout logs NETWORK_TIMEOUT plus NETWORK_NO_FILL's code.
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
