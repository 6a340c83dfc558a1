/*
 * Adapts the MoPub interstitial SDK to the CustomEventInterstitial contract. load reads placement,
 * session, timeout and expiry from localExtras, adds the personalized-ad setting and hands them to
 * an inner MopubAd. MopubAd initializes MoPub, aligns its consent state with that setting, and
 * starts the SDK load together with a timeout timer. As the SDK listener, MopubAd cancels the
 * timer, maps MoPubErrorCode to InterstitialErrorCode, notifies the LoadListener and reports the
 * source result. A timeout fails the listener with NETWORK_TIMEOUT and detaches it, so a late SDK
 * result is only tracked.
 */
package org.galvalor.stark.interstitial.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.Map;

import org.galvalor.stark.interstitial.CustomEventInterstitial;
import org.galvalor.stark.interstitial.CustomEventType;
import org.galvalor.stark.interstitial.InterstitialAd;
import org.galvalor.stark.interstitial.InterstitialErrorCode;
import org.galvalor.stark.interstitial.bodensee.InterstitialEventHelper;
import org.galvalor.stark.interstitial.bodensee.model.SourceRequestInfo;
import org.galvalor.stark.interstitial.common.Preconditions2;

public class MopubInterstitial extends CustomEventInterstitial {

    /**
     * The latest ad created by load; destroy cancels only this one's timer.
     */
    private MopubAd interstitialAd;

    @Override
    public CustomEventInterstitial load(Context context, Map<String, Object> localExtras, LoadListener listener) {

        Preconditions2.checkNotNullWithMessage(context, "Context can not be null.");
        Preconditions2.checkNotNullWithMessage(localExtras, "LocalExtras can not be null.");
        try {
            String placementId = (String) localExtras.get("placement_id");
            String sid = (String) localExtras.get("session_id");
            // A missing timeout or expiry unboxes null into a NullPointerException, and a wrong
            // type raises ClassCastException; the catch below reports both as INVALID_PARAMETER.
            long timeout = (Long) localExtras.get("timeout_duration");
            long expireTime = (Long) localExtras.get("key_interstitial_expire_time");
            // Read once per load and fixed into the ad, which applies it to MoPub's consent state
            // in startLoad.
            boolean personalizedAd = isPersonalizedAdEnable();
            if (!TextUtils.isEmpty(placementId)) {
                interstitialAd = new MopubAd(context, placementId, sid, listener, timeout, expireTime, personalizedAd);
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
     * Detects the SDK by class lookup; a missing class throws an Exception and yields false.
     */
    @Override public boolean isSupprot() {
        try {
            Class.forName("com.mopub.mobileads.MoPubInterstitial");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stops only the pending timeout; the MoPub interstitial is not destroyed here.
     */
    @Override public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.cancelTimeout();
        }
    }

    /**
     * One load attempt. As MoPub's interstitial listener, it receives the load, show, click and
     * dismiss events for its own MoPubInterstitial.
     */
    private static class MopubAd extends InterstitialAd implements MoPubInterstitial.InterstitialAdListener {

        /**
         * Bound to the constructing thread's looper, which must exist; mainHandler is used by show
         * so that the SDK is driven on the UI thread.
         */
        private Handler timeoutHandler;
        private Handler mainHandler;
        private Runnable timeoutRunnable;

        private long timeoutDuration;
        /**
         * Set once the timer fires; reportResult then files every later SDK result as
         * NETWORK_TIMEOUT.
         */
        private boolean timedOut;

        private MoPubInterstitial mopubInterstitial;

        private boolean ready;
        private boolean destroyed;
        private boolean personalizedAd;

        private LoadListener listener;
        /**
         * Used as the MoPub ad unit id for both SDK initialization and the interstitial, and also
         * as the tracked placement id.
         */
        private String placementId;
        private String sessionId;
        private Context context;
        private long expireTime;
        private SourceRequestInfo trackingInfo;

        MopubAd(Context context, String placementId, String sessionId, LoadListener listener, long timeout, long expireTime, boolean personalizedAd) {
            this.timeoutHandler = new Handler();
            this.mainHandler = new Handler(Looper.getMainLooper());
            this.context = context;
            this.expireTime = expireTime;
            this.placementId = placementId;
            this.listener = listener;
            this.timeoutDuration = timeout;
            setExpireTime(expireTime);
            this.sessionId = sessionId;
            this.personalizedAd = personalizedAd;
            setCustomEventType(CustomEventType.MOPUB_INTERSTITIAL);
            this.timeoutRunnable = new Runnable() {
                @Override public void run() {
                    onTimeout();
                }
            };
            // Without a session id, trackingInfo stays null and no source result is reported.
            if (!TextUtils.isEmpty(sessionId)) {
                trackingInfo = new SourceRequestInfo(sessionId);
                trackingInfo.placementId = placementId;
                trackingInfo.sourceId = CustomEventType.MOPUB_INTERSTITIAL.mId;
                trackingInfo.sourceTimeout = timeoutDuration;
                trackingInfo.sourceRequestNum = 1;
            }

        }

        /**
         * The timer starts before initialization and loading so it covers both. initializeSdk runs
         * on every load with an empty completion callback, and the load below does not wait for
         * it.
         */
        private void startLoad() {
            InterstitialEventHelper.onSourceRequested(context, trackingInfo);

            timeoutHandler.postDelayed(timeoutRunnable, timeoutDuration);

            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(placementId).build();
            MoPub.initializeSdk(context, sdkConfiguration, new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                }
            });

            // Bring MoPub's consent state in line with the personalized-ad setting
            final PersonalInfoManager personalInformationManager = MoPub.getPersonalInformationManager();
            // Consent changes only when MoPub's current state differs. For example, if MoPub
            // cannot collect personal info but personalizedAd is true, consent is granted; if both
            // already agree, neither call is made.
            boolean canCollectPersonalInfo = personalInformationManager.canCollectPersonalInformation();
            if (canCollectPersonalInfo != personalizedAd) {
                if (personalizedAd) {
                    personalInformationManager.grantConsent();
                } else {
                    personalInformationManager.revokeConsent();
                }
            }

            mopubInterstitial = new MoPubInterstitial(context, placementId);
            // The listener is attached before load so that every callback of this request reaches
            // this object.
            mopubInterstitial.setInterstitialAdListener(this);
            mopubInterstitial.load();
        }

        /**
         * A null token clears every pending callback on this handler, which means the timeout
         * runnable.
         */
        private void cancelTimeout() {
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacksAndMessages(null);
            }
        }

        @Override public boolean isReady() {
            return mopubInterstitial != null && ready;
        }

        /**
         * Posted to the main looper, where ready is checked again, so a show before a successful
         * load does nothing.
         */
        @Override public void show() {
            try {
                mainHandler.post(new Runnable() {
                    @Override public void run() {
                        if (mopubInterstitial != null) {
                            if (ready) {
                                mopubInterstitial.show();
                            }
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        /**
         * Only sets the flag; the MoPub interstitial and the handlers are not released.
         */
        @Override public void destroy() {
            destroyed = true;
        }

        @Override public boolean isDestroy() {
            return destroyed;
        }

        /**
         * Nulling the listener after the failure keeps a late SDK callback from sending a second
         * result to it.
         */
        private void onTimeout() {
            timedOut = true;
            if (listener != null) {
                listener.onAdFailed(InterstitialErrorCode.NETWORK_TIMEOUT);
                listener = null;
            }
        }

        /**
         * Here the listener is told before the result is tracked. If a timeout already dropped the
         * listener, ready stays false and only the tracking record sees the load.
         */
        @Override public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            cancelTimeout();
            setTimestamp(System.currentTimeMillis());
            if (listener != null) {
                ready = true;
                listener.onAdLoaded(this);
            }
            reportResult(1, InterstitialErrorCode.RESULT_0K);
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            cancelTimeout();
            InterstitialErrorCode nwErrorCode = InterstitialErrorCode.UNSPECIFIED;
            if (MoPubErrorCode.NETWORK_INVALID_STATE.equals(errorCode)) {
                nwErrorCode = InterstitialErrorCode.CONNECTION_ERROR;
            } else if (MoPubErrorCode.NO_FILL.equals(errorCode)) {
                nwErrorCode = InterstitialErrorCode.NETWORK_NO_FILL;
            } else if (MoPubErrorCode.INTERNAL_ERROR.equals(errorCode)) {
                nwErrorCode = InterstitialErrorCode.NETWORK_INVALID_INTERNAL_STATE;
            } else if (MoPubErrorCode.SERVER_ERROR.equals(errorCode)) {
                nwErrorCode = InterstitialErrorCode.SERVER_ERROR;
            } else if (MoPubErrorCode.SERVER_ERROR.equals(errorCode)) {
                nwErrorCode = InterstitialErrorCode.SERVER_ERROR;
            } else {
                nwErrorCode = InterstitialErrorCode.UNSPECIFIED;
            }
            if (listener != null) {
                listener.onAdFailed(nwErrorCode);
            }
            reportResult(0, nwErrorCode);
        }

        @Override public void onInterstitialShown(MoPubInterstitial interstitial) {
            setIsShown(true);
            notifyAdImpressed(this);
        }

        /**
         * Forwarded to the base class as a click on this ad.
         */
        @Override public void onInterstitialClicked(MoPubInterstitial interstitial) {
            notifyAdClicked(this);
        }

        @Override public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            notifyAdClosed();
        }

        /**
         * Status is 1 for success and 0 for failure. After a timeout, NETWORK_TIMEOUT is reported
         * and the real code goes in the extra argument; for example, a late SERVER_ERROR is filed
         * as NETWORK_TIMEOUT carrying SERVER_ERROR's code.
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
    }
}
