/*
 * Adapts the AdColony SDK to the RewardAdapter contract. loadAd reads the app id from config and
 * the placement, session id, timeout and expiry from the extras. It requires the context to be an
 * Activity, then builds an AdcolonyRewardAd and starts its request. That ad object configures the
 * SDK and posts a timeout runnable. It turns SDK interstitial callbacks into load results for the
 * adapter listener and into show-time events for RewardAd's notify methods. Fill, impression and
 * click tracking all go through one RewardEventRecord keyed by the session id.
 */
package org.galvalor.stark.reward.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;

import java.util.Map;

import org.galvalor.stark.reward.RewardAd;
import org.galvalor.stark.reward.RewardAdapter;
import org.galvalor.stark.reward.RewardCustomEventType;
import org.galvalor.stark.reward.RewardErrorCode;
import org.galvalor.stark.reward.config.ConfigReader;
import org.galvalor.stark.interstitial.common.Preconditions2;
import org.galvalor.stark.reward.common.RewardTerm;
import org.galvalor.stark.reward.tracking.AdEventsTracker;
import org.galvalor.stark.reward.tracking.record.RewardEventRecord;

public class AdcolonyReward extends RewardAdapter {

    /**
     * Only the most recent request is kept; destroy cancels its timeout and releases it.
     */
    private AdcolonyRewardAd rewardAd;

    @Override
    public RewardAdapter loadAd(Context context, Map<String, Object> localExtras,
                                RewardAdapterListener listener) {
        Preconditions2.checkNotNull(context, "Context can not be null.");
        Preconditions2.checkNotNull(localExtras, "LocalExtras can not be null.");
        // Any failure while reading the extras is caught below and reported as INVALID_PARAMETER,
        // for example a missing key that makes the long unboxing throw, or a value of another
        // type.
        try {
            String appId = ConfigReader.readString(context, "reward.sdk.adcolony.appid");
            String placemendId = (String) localExtras.get("placement_id");
            String sessionId = (String) localExtras.get("session_id");

            long timeout = (long) localExtras.get("timeout_duration");
            long expTime = (long) localExtras.get("key_interstitial_expire_time");

            Log.d("AdcolonyReward", "appId: " + appId);

            // Unlike the other failure paths, this one calls the listener without a null check.
            if (!(context instanceof Activity)) {
                listener.onRewardAdFailed(RewardErrorCode.CONTEXT_ERROR);
                return this;
            }
            Activity activity = (Activity) context;
            Log.d("AdcolonyReward", "mActivity: " + activity.toString());

            if (!TextUtils.isEmpty(placemendId)) {
                boolean personalizedAdEnabled = isPersonalizedAdEnabled();
                // Concatenating with an empty string turns a null app id into the text null
                // instead of passing null on.
                rewardAd = new AdcolonyRewardAd(activity, appId + "",
                        placemendId, sessionId, listener, timeout, expTime, personalizedAdEnabled);
                rewardAd.requestAd();
            } else if (listener != null) {
                // An empty or null placement id fails at once without touching the SDK.
                listener.onRewardAdFailed(RewardErrorCode.INVALID_PARAMETER);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onRewardAdFailed(RewardErrorCode.INVALID_PARAMETER);
            }
        }

        return this;
    }

    @Override
    public boolean isReady2() {
        try {
            // Class.forName either returns a class or throws, so this reports whether the named
            // SDK class can be loaded; the null check never decides the result.
            Class rewardedVideoAdClazz = Class.forName("com.adcolony.sdk.a");
            if (rewardedVideoAdClazz != null) {
                Log.d("AdcolonyReward", "isSupport: " + rewardedVideoAdClazz);
                return true;
            }
        } catch (Exception e) {
            Log.e("AdcolonyReward", "rewardedVideoAd not support", e);
        }

        return false;
    }

    @Override
    public void destroy() {
        if (rewardAd != null) {
            Log.d("AdcolonyReward", "onDestroy");
            // The timeout is cancelled first, so the runnable cannot call the listener for an ad
            // that is being torn down.
            rewardAd.cancelTimeout();
            rewardAd.destroy();
            rewardAd = null;
        }
    }

    public static class AdcolonyRewardAd extends RewardAd {

        /**
         * Cleared on timeout, which makes later fill callbacks skip both the readiness flag and
         * delivery.
         */
        private RewardAdapterListener loadListener;
        private Activity activity;
        private String appId;
        private String placementId;
        private long timeoutDuration;
        private long expireTime;
        private boolean personalizedAdEnabled;
        /**
         * Bound to the Looper of the thread that constructs the ad. It carries only the timeout
         * runnable, so clearing all its callbacks removes just that runnable.
         */
        private Handler handler = new Handler();
        private Runnable timeoutRunnable;
        private boolean isTimedOut;
        private boolean isDestroyed;
        private AdColonyInterstitial adColonyAd;
        private RewardEventRecord trackingRecord;
        private boolean isReady;

        private AdColonyRewardListener rewardListener = new AdColonyRewardListener() {
            @Override
            public void onReward(AdColonyReward reward) {
                // The AdColony reward is not copied over; the term is passed on with its default
                // amount and type.
                RewardTerm rewardTerm = new RewardTerm();
                notifyAdRewarded(rewardTerm);
            }
        };

        private AdColonyInterstitialListener adListener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial interstitial) {
                // The interstitial is stored even after a timeout, but isReady then stays false
                // because loadListener is null.
                adColonyAd = interstitial;
                if (loadListener != null) {
                    isReady = true;
                    Log.i("AdcolonyReward", "AdcolonyReward  ===  onRewardAdLoaded");
                    // Only the timeout runnable sets isTimedOut, so a fill that arrives in time
                    // logs RESULT_0K with no timeout code.
                    reportResult(1, RewardErrorCode.RESULT_0K);
                    cancelTimeout();
                    setTimestamp(System.currentTimeMillis());
                    loadListener.onRewardAdLoaded(AdcolonyRewardAd.this);
                }
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                super.onRequestNotFilled(zone);
                cancelTimeout();
                Log.i("AdcolonyReward", "onRequestNotFilled");
                RewardErrorCode rewardErrorCode = RewardErrorCode.REQUEST_NOT_FILLED_ERROR;
                // Example: after a timeout, this logs result 0 with NETWORK_TIMEOUT and the
                // REQUEST_NOT_FILLED_ERROR code as the extra, while loadListener is already null
                // so the caller is not told.
                reportResult(0, rewardErrorCode);
                if (loadListener != null) {
                    loadListener.onRewardAdFailed(rewardErrorCode);
                }
            }

            @Override
            public void onOpened(AdColonyInterstitial interstitial) {
                super.onOpened(interstitial);
                Log.i("AdcolonyReward", "onOpened");

                // Opening also cancels the timeout in case it is still pending from the load.
                cancelTimeout();
                notifyAdImpressed(AdcolonyRewardAd.this);
            }

            @Override
            public void onClosed(AdColonyInterstitial interstitial) {
                super.onClosed(interstitial);
                Log.i("AdcolonyReward", "onClosed");
                notifyAdClosed();
            }

            @Override
            public void onClicked(AdColonyInterstitial interstitial) {
                super.onClicked(interstitial);
                Log.i("AdcolonyReward", "onClicked");
                notifyAdClicked(AdcolonyRewardAd.this);
            }

            @Override
            public void onExpiring(AdColonyInterstitial interstitial) {
                super.onExpiring(interstitial);
                Log.i("AdcolonyReward", "onExpiring");

                cancelTimeout();
                // A new request is made with this same listener, so a refill replaces adColonyAd
                // and, while loadListener is still set, calls onRewardAdLoaded again.
                AdColony.requestInterstitial(placementId, this);
            }
        };

        public AdcolonyRewardAd(Activity context, String appId, String placementId,
                                String requestId,
                                RewardAdapterListener listener, long timeoutDuration,
                                long expTime, boolean personalizedAdEnabled) {

            this.activity = context;
            this.appId = appId;
            this.placementId = placementId;
            this.loadListener = listener;
            this.timeoutDuration = timeoutDuration;
            this.expireTime = expTime;
            this.personalizedAdEnabled = personalizedAdEnabled;

            // onTimeout already notifies and nulls loadListener, so the check that follows finds
            // it null and the listener hears NETWORK_TIMEOUT only once.
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.d("AdcolonyReward", "timeout......");
                    onTimeout();
                    if (loadListener != null) {
                        loadListener.onRewardAdFailed(RewardErrorCode.NETWORK_TIMEOUT);
                        loadListener = null;
                    }
                }
            };

            setExpireTime(expTime);
            setCustomEventType(RewardCustomEventType.ADCOLONY_REWARD_VIDEO);

            // Without a request id no tracking record exists, and reportResult returns early.
            if (TextUtils.isEmpty(requestId)) {
                return;
            }
            trackingRecord = new RewardEventRecord(requestId);
            trackingRecord.placementId = placementId;
            trackingRecord.sourceId = RewardCustomEventType.ADCOLONY_REWARD_VIDEO.code;
            trackingRecord.timeout = timeoutDuration;
            trackingRecord.requestNum = 1;
        }

        private void requestAd() {
            String state = "1";
            boolean allowTracking = true;
            if (personalizedAdEnabled) {
                state = "0";
                allowTracking = false;
            }

            AdColonyAppOptions options = new AdColonyAppOptions()
                    .a(state)
                    .a(allowTracking);

            // The request is marked, the SDK configured and the reward listener set before the
            // timeout is posted and the interstitial requested, so the timeout covers the request
            // itself.
            AdEventsTracker.markSourceRequest(activity.getApplicationContext(), trackingRecord);
            AdColony.configure(activity, options, appId, placementId);
            AdColony.setRewardListener(rewardListener);
            handler.postDelayed(timeoutRunnable, timeoutDuration);
            if (adColonyAd == null || adColonyAd.isExpired()) {
                Log.d("AdcolonyReward", "loadAd requestReward");
                AdColony.requestInterstitial(placementId, adListener);
            }
        }

        private void cancelTimeout() {
            if(handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }

        @Override
        public boolean isReady() {
            return isReady;
        }

        @Override
        public void show() {
            Log.i("AdcolonyReward", "show object = " + (adColonyAd != null));
            Log.i("AdcolonyReward", "show isExpired =  " + (adColonyAd != null && adColonyAd.isExpired()));
            // A missing or expired ad makes show do nothing, with no callback to the caller.
            if (adColonyAd != null && !adColonyAd.isExpired()) {
                adColonyAd.show();
            }
        }

        @Override
        public void destroy() {
            isDestroyed = true;
            if (adColonyAd != null) {
                // The reward listener is set on the AdColony class as a whole, so clearing it here
                // clears it for every AdColony ad; it is cleared only when an interstitial was
                // filled.
                AdColony.setRewardListener((AdColonyRewardListener) null);
                adColonyAd.destroy();
            }
            if (activity != null) {
                activity = null;
            }
        }

        @Override
        public boolean isDestroy() {
            return isDestroyed;
        }

        private void onTimeout() {
            isTimedOut = true;
            if (loadListener != null) {
                loadListener.onRewardAdFailed(RewardErrorCode.NETWORK_TIMEOUT);
                loadListener = null;
            }
        }

        private void reportResult(int resultCode, RewardErrorCode errorCode) {
            if(trackingRecord == null) {
                return;
            }

            // After a timeout, the logged code is NETWORK_TIMEOUT and the real outcome's code goes
            // into the extra field; otherwise the extra is null.
            if(isTimedOut) {
                AdEventsTracker.logSourceFill(activity.getApplicationContext(), trackingRecord,
                        resultCode, RewardErrorCode.NETWORK_TIMEOUT, errorCode.code);
            } else {
                AdEventsTracker.logSourceFill(activity.getApplicationContext(), trackingRecord,
                        resultCode, errorCode, null);
            }
        }

        @Override
        public void recordImpression() {
            Log.d("AdcolonyReward", "recordImpression");
            // Impressions and clicks are logged with an empty extra string.
            AdEventsTracker.logSourceImpression(activity.getApplicationContext(), trackingRecord,
                    "");
        }

        @Override
        public void recordClick() {
            Log.d("AdcolonyReward", "recordClick");
            AdEventsTracker.logSourceClick(activity.getApplicationContext(), trackingRecord, "");
        }
    }
}
