/*
 * Adapts the InMobi interstitial SDK to the CustomEventInterstitial contract. initSdk initializes
 * InMobi from an account id in the app manifest. load reads placement, session, timeout and expiry
 * from localExtras, refreshes GDPR consent and hands off to an inner InMobiAd, which starts the
 * SDK load alongside a timeout timer. InMobiAd is the SDK listener: its callbacks cancel the
 * timer, map the SDK status to InterstitialErrorCode, report the source result for tracking and
 * notify the LoadListener. If the timer fires first, the listener gets NETWORK_TIMEOUT and is
 * dropped, so a later SDK result is only tracked, and it is flagged as timed out.
 */
package org.galvalor.stark.interstitial.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial.InterstitialAdListener2;
import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

import org.json.JSONObject;
import org.galvalor.stark.interstitial.CustomEventInterstitial;
import org.galvalor.stark.interstitial.CustomEventType;
import org.galvalor.stark.interstitial.InterstitialAd;
import org.galvalor.stark.interstitial.InterstitialErrorCode;
import org.galvalor.stark.interstitial.bodensee.InterstitialEventHelper;
import org.galvalor.stark.interstitial.bodensee.model.SourceRequestInfo;
import org.galvalor.stark.interstitial.common.Preconditions2;

public class InMobiInterstitial extends CustomEventInterstitial {

    /**
     * Manifest meta-data key under which the app stores its InMobi account id; initInMobiSdk reads
     * it.
     */
    private static final String KEY_ACCOUNT_ID = "com.inmobi.ads.account.id";
    /**
     * Keys of the consent object passed to both InMobiSdk.init and updateGDPRConsent; gdpr is
     * always sent as 1 and gdpr_consent_available carries the personalized-ad setting.
     */
    private static final String KEY_GDPR = "gdpr";
    private static final String KEY_GDPR_CONSENT_AVAILABLE = "gdpr_consent_available";

    /**
     * The most recent ad started by load; each load replaces it, and destroy cancels the timeout
     * of this one only.
     */
    private InMobiAd interstitialAd;

    private Context appContext;

    /**
     * Initializes InMobi only when its interstitial class is on the classpath, then returns
     * whatever the base class returns.
     */
    @Override public boolean initSdk(Context context) {
        if (isSupprot()) {
            initInMobiSdk(context);
        }
        return super.initSdk(context);
    }

    /**
     * Rebuilt on every call so the current personalized-ad setting is read each time; a failed put
     * is printed and the partly filled object is still returned.
     */
    private JSONObject buildConsentJson() {
        JSONObject consent = new JSONObject();

        try {
            consent.put(KEY_GDPR, 1);
            consent.put(KEY_GDPR_CONSENT_AVAILABLE, isPersonalizedAdEnable());
        } catch (Exception e) {
            //Ignore
            e.printStackTrace();
        }
        return consent;
    }

    public void initInMobiSdk(Context context) {
        try {
            // Any failure here, such as a missing package entry or an absent meta-data bundle,
            // lands in the empty catch and leaves the SDK uninitialized without telling the
            // caller.
            final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            String ACCOUNT_ID = ai.metaData.getString(KEY_ACCOUNT_ID);
            // An empty or absent account id skips init entirely.
            if (!TextUtils.isEmpty(ACCOUNT_ID)) {
                InMobiSdk.init(context, ACCOUNT_ID, buildConsentJson());
            }
            return;
        } catch (final Exception exception) {
        }
    }

    @Override
    public CustomEventInterstitial load(Context context, Map<String, Object> localExtras, LoadListener listener) {
        appContext = context.getApplicationContext();
        Preconditions2.checkNotNullWithMessage(context, "Context can not be null.");
        Preconditions2.checkNotNullWithMessage(localExtras, "LocalExtras can not be null.");
        try {
            // A value of the wrong type raises ClassCastException, and a missing timeout or expiry
            // unboxes null into a NullPointerException; the catch below reports both as
            // INVALID_PARAMETER.
            String placementId = (String) localExtras.get("placement_id");
            String sid = (String) localExtras.get("session_id");
            long timeout = (Long) localExtras.get("timeout_duration");
            long expireTime = (Long) localExtras.get("key_interstitial_expire_time");
            if (!TextUtils.isEmpty(placementId)) {
                // Consent is pushed again before each load so that a setting changed after initSdk
                // reaches the SDK.
                InMobiSdk.updateGDPRConsent(buildConsentJson());

                interstitialAd = new InMobiAd(context, placementId, sid, listener, timeout, expireTime);
                interstitialAd.startLoad();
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
        // Returned even when loading fails, so the caller can still call destroy on this adapter.
        return this;
    }

    /**
     * Detects the SDK by class lookup; ClassNotFoundException is an Exception, so a missing SDK
     * yields false.
     */
    @Override public boolean isSupprot() {
        try {
            Class.forName("com.inmobi.ads.InMobiInterstitial");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stops only the pending timeout so it cannot fire after teardown; the InMobi object itself is
     * left alone.
     */
    @Override public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.cancelTimeout();
        }
    }

    /**
     * Holds one load attempt: the SDK interstitial, its timeout timer and the tracking record. As
     * the SDK listener, it receives every outcome of that load.
     */
    private static class InMobiAd extends InterstitialAd implements InterstitialAdListener2 {

        private Context context;
        /**
         * Set once the timer fires; from then on reportResult files each SDK result as a timeout.
         */
        private boolean timedOut;

        /**
         * Built with new Handler(), so it binds to the looper of the constructing thread, which
         * must have one; mainHandler always targets the UI thread and is used by show.
         */
        private Handler timeoutHandler;
        private Handler mainHandler;
        private Runnable timeoutRunnable;

        private LoadListener listener;
        /**
         * The InMobi constructor takes a numeric placement, so the string id is parsed; for
         * example "01234" becomes 1234 and is tracked as "1234".
         */
        private long placementId;
        private long timeoutDuration;

        com.inmobi.ads.InMobiInterstitial inMobiInterstitial;

        private SourceRequestInfo trackingInfo;

        /**
         * Set only when a load succeeds while the listener is still attached, so an ad that loads
         * after a timeout never reports ready.
         */
        private boolean ready;

        private boolean destroyed;

        InMobiAd(Context context, String placementId, String sessionId, LoadListener listener, long timeout, long expireTime) {
            timeoutHandler = new Handler();
            mainHandler = new Handler(Looper.getMainLooper());
            this.context = context;
            try {
                this.placementId = Long.valueOf(placementId);
            } catch (Exception e) {
                listener.onAdFailed(InterstitialErrorCode.INVALID_PARAMETER);
            }
            this.listener = listener;
            this.timeoutDuration = timeout;
            timeoutRunnable = new Runnable() {
                @Override public void run() {
                    onTimeout();
                }
            };
            setExpireTime(expireTime);
            setCustomEventType(CustomEventType.INMOBI_INTERSTITIAL);
            // Tracking is optional: without a session id, trackingInfo stays null and reportResult
            // records nothing.
            if (!TextUtils.isEmpty(sessionId)) {
                trackingInfo = new SourceRequestInfo(sessionId);
                trackingInfo.placementId = String.valueOf(this.placementId);
                trackingInfo.sourceId = CustomEventType.INMOBI_INTERSTITIAL.mId;
                trackingInfo.sourceTimeout = timeoutDuration;
                trackingInfo.sourceRequestNum = 1;
            }
        }

        /**
         * The timer is armed before the SDK load so that its delay, in milliseconds, covers the
         * whole request; with a timeout of 5000, the listener is failed after five seconds unless
         * a load callback cancels the timer first.
         */
        void startLoad() {
            InterstitialEventHelper.onSourceRequested(context, trackingInfo);

            timeoutHandler.postDelayed(timeoutRunnable, timeoutDuration);
            inMobiInterstitial = new com.inmobi.ads.InMobiInterstitial(context, placementId, this);
            inMobiInterstitial.load();
        }

        /**
         * A null token removes every pending callback and message on this handler, which here is
         * just the timeout runnable.
         */
        private void cancelTimeout() {
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacksAndMessages(null);
            }
        }

        @Override public boolean isReady() {
            return inMobiInterstitial != null && ready;
        }

        /**
         * Posted to the main looper so that show may be called from any thread; unlike isReady,
         * this does not check ready before showing.
         */
        @Override public void show() {
            try {
                mainHandler.post(new Runnable() {
                    @Override public void run() {
                        if (inMobiInterstitial != null) {
                            inMobiInterstitial.show();
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        /**
         * Only sets the flag; the InMobi object and the handlers are not released.
         */
        @Override public void destroy() {
            destroyed = true;
        }

        @Override public boolean isDestroy() {
            return destroyed;
        }

        /**
         * Maps InMobi status codes to the adapter's error codes, and any unlisted status becomes
         * UNSPECIFIED. It then tracks the failure and informs the listener if a timeout has not
         * already dropped it.
         */
        @Override public void onAdLoadFailed(com.inmobi.ads.InMobiInterstitial interstitial, InMobiAdRequestStatus status) {
            cancelTimeout();
            InterstitialErrorCode nwErrorCode;
            switch (status.getStatusCode()) {
                case NETWORK_UNREACHABLE:
                    nwErrorCode = InterstitialErrorCode.CONNECTION_ERROR;
                    break;
                case NO_FILL:
                    nwErrorCode = InterstitialErrorCode.NETWORK_NO_FILL;
                    break;
                case REQUEST_INVALID:
                    nwErrorCode = InterstitialErrorCode.NETWORK_INVALID_REQUEST;
                    break;
                case INTERNAL_ERROR:
                    nwErrorCode = InterstitialErrorCode.NETWORK_INVALID_INTERNAL_STATE;
                    break;
                default:
                    nwErrorCode = InterstitialErrorCode.UNSPECIFIED;
            }
            reportResult(0, nwErrorCode);
            if (listener != null) {
                listener.onAdFailed(nwErrorCode);
            }
        }

        @Override public void onAdLoadSucceeded(com.inmobi.ads.InMobiInterstitial interstitial) {
            // Tracked as a success even when the timeout has already fired; in that case
            // reportResult files it under NETWORK_TIMEOUT.
            reportResult(1, InterstitialErrorCode.RESULT_0K);
            cancelTimeout();
            setTimestamp(System.currentTimeMillis());
            if (listener != null) {
                ready = true;
                listener.onAdLoaded(this);
            }
        }

        @Override public void onAdDisplayed(com.inmobi.ads.InMobiInterstitial interstitial) {
            setIsShown(true);
            notifyAdImpressed(this);
        }

        @Override public void onAdDismissed(com.inmobi.ads.InMobiInterstitial interstitial) {
            notifyAdClosed();
        }

        @Override public void onAdWillDisplay(com.inmobi.ads.InMobiInterstitial interstitial) {
        }

        @Override public void onAdDisplayFailed(com.inmobi.ads.InMobiInterstitial interstitial) {
        }

        /**
         * Leaving the app is the event counted as a click.
         */
        @Override public void onUserLeftApplication(com.inmobi.ads.InMobiInterstitial interstitial) {
            notifyAdClicked(this);
        }

        /**
         * Runs on the timeoutHandler thread; nulling the listener after the failure stops a later
         * SDK callback from delivering a second result.
         */
        private void onTimeout() {
            timedOut = true;
            if (listener != null) {
                listener.onAdFailed(InterstitialErrorCode.NETWORK_TIMEOUT);
                listener = null;
            }
        }

        /**
         * Status is 1 for success and 0 for failure. After a timeout, the reported code is
         * NETWORK_TIMEOUT and the real code travels as the extra argument, so a no-fill that
         * arrives late is filed as NETWORK_TIMEOUT with NETWORK_NO_FILL's code.
         */
        private void reportResult(int status, InterstitialErrorCode errorCode) {
            if (trackingInfo == null) {
                return;
            }
            if (timedOut) {
                InterstitialEventHelper.reportSourceResult(context, trackingInfo, status, InterstitialErrorCode.NETWORK_TIMEOUT, errorCode.code);
            } else {
                InterstitialEventHelper.reportSourceResult(context, trackingInfo, status, errorCode, null);
            }
        }

        /**
         * Reports the impression with an empty extra string, using the same tracking record as the
         * load result.
         */
        @Override public void recordImpression() {
            InterstitialEventHelper.reportAdShown(context, trackingInfo, "");
        }

        @Override public void recordClick() {
            InterstitialEventHelper.reportAdClosed(context, trackingInfo, "");
        }

        @Override public void onAdInteraction(com.inmobi.ads.InMobiInterstitial interstitialAd, Map<Object, Object> params) {
        }

        @Override public void onAdReceived(com.inmobi.ads.InMobiInterstitial interstitialAd) {
        }

        @Override public void onAdRewardActionCompleted(com.inmobi.ads.InMobiInterstitial interstitialAd, Map<Object, Object> params) {
        }
    }
}
