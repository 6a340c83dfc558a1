/*
 * Loads a Unity rewarded video for one placement and reports load, timeout, failure, impression,
 * reward, close and click to the adapter listener and the shared reward holder. loadAd checks the
 * Activity context and the extras, writes the consent metadata, then builds a UnityRewardAd and
 * starts its load. startLoad registers an SDK listener and arms a delayed timeout on a Handler. It
 * then either reports loaded at once, when the SDK is already ready, or calls initialize and waits
 * for a matching onUnityAdsReady. show puts the ad in RewardAdHolder before playing, and the SDK's
 * start and finish events act on whatever ad that holder then contains.
 */
package org.galvalor.stark.reward.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.ads.metadata.MetaData;

import java.util.Map;

import org.galvalor.stark.reward.RewardAd;
import org.galvalor.stark.reward.RewardAdHolder;
import org.galvalor.stark.reward.RewardAdapter;
import org.galvalor.stark.reward.RewardCustomEventType;
import org.galvalor.stark.reward.RewardErrorCode;
import org.galvalor.stark.reward.config.ConfigReader;
import org.galvalor.stark.interstitial.common.Preconditions2;
import org.galvalor.stark.reward.common.RewardTerm;
import org.galvalor.stark.reward.tracking.AdEventsTracker;
import org.galvalor.stark.reward.tracking.record.RewardEventRecord;

/**
 * Adapter that loads and shows Unity rewarded video. It keeps at most one UnityRewardAd, which
 * destroy destroys and drops.
 */
public class UnityReward extends RewardAdapter {
    /**
     * The ad built by the latest loadAd that got past validation; destroy cancels its timeout,
     * destroys it and clears this field.
     */
    private UnityRewardAd rewardAd;

    /**
     * Returns this adapter on every path, and failures are reported only through
     * listener.onRewardAdFailed. The extras must hold placement_id and session_id as Strings and
     * timeout_duration and key_interstitial_expire_time as Longs. A missing Long throws
     * NullPointerException on unboxing and a wrong type throws ClassCastException; both are caught
     * below and reported as INVALID_PARAMETER.
     */
    @Override
    public RewardAdapter loadAd(Context context, Map<String, Object> localExtras, RewardAdapterListener listener) {
        Preconditions2.checkNotNull(context, "Context can not be null.");
        Preconditions2.checkNotNull(localExtras, "LocalExtras can not be null.");
        try {
            // String.valueOf turns a null config value into the text "null" instead of throwing,
            // so that text is what reaches the SDK as the game id.
            String mGameId = String.valueOf(ConfigReader.getValue(context, "reward.sdk.unity.gameid"));
            String mPlacementId = (String) localExtras.get("placement_id");
            String mSessionId = (String) localExtras.get("session_id");
            long mTimeoutDuration = (Long) localExtras.get("timeout_duration");
            long mExpireTime = (Long) localExtras.get("key_interstitial_expire_time");

            Log.d("UnityReward", "gameId: " + mGameId);
            // The SDK's initialize and show take an Activity, so any other Context is rejected
            // with CONTEXT_ERROR before anything is built.
            if (!(context instanceof Activity)) {
                listener.onRewardAdFailed(RewardErrorCode.CONTEXT_ERROR);
                return this;
            }
            Log.d("UnityReward", "mActivity: " + context.toString());


            // TextUtils.isEmpty covers both a missing and an empty placement id.
            if (TextUtils.isEmpty(mPlacementId)) {
                if (listener != null) {
                    listener.onRewardAdFailed(RewardErrorCode.INVALID_PARAMETER);
                }
                return this;
            }

            // Consent is committed to Unity metadata before the ad is created, so it is already
            // set when startLoad initializes or queries the SDK.
            boolean gdprConsent = isPersonalizedAdEnabled();
            MetaData consentMetaData = new MetaData(context);
            consentMetaData.set("gdpr.consent", gdprConsent);
            consentMetaData.commit();
            // The cast holds because of the instanceof check above.
            rewardAd = new UnityRewardAd((Activity) context, mGameId, mPlacementId, mSessionId, listener, mTimeoutDuration, mExpireTime);
            rewardAd.startLoad();
        } catch (Exception e) {
            if (listener != null) {
                listener.onRewardAdFailed(RewardErrorCode.INVALID_PARAMETER);
            }
            return this;
        }

        return this;
    }

    /**
     * Reports only whether the Unity SDK class can be found, not whether an ad is loaded. A
     * ClassNotFoundException lands in the catch and gives false.
     */
    @Override
    public boolean isReady2() {
        try {
            Class<?> isSupport = null;
            isSupport = Class.forName("com.unity3d.ads.UnityAds");
            if (isSupport != null) {
                Log.d("UnityReward", "isSupport: " + isSupport);
                return true;
            }
        } catch (Exception e) {
            Log.e("UnityReward", "rewardedVideoAd not support", e);
            return false;
        }

        return false;
    }

    /**
     * The pending timeout is cancelled first so it cannot fire after the ad is dropped; the ad's
     * destroy then detaches the SDK listener.
     */
    @Override
    public void destroy() {
        if (rewardAd != null) {
            rewardAd.cancelTimeout();
            rewardAd.destroy();
            rewardAd = null;
        }
    }


    /**
     * One load-and-show attempt for a single placement. callback and loadPending together limit
     * the loaded report to once. handler carries only the timeout runnable this ad posts.
     */
    public static class UnityRewardAd extends RewardAd {

        private Activity activity;
        private String placementId;
        private RewardAdapterListener callback;

        /**
         * Set by onTimeout; reportResult then logs the fill as NETWORK_TIMEOUT and passes the real
         * code as extra info.
         */
        private boolean timedOut;
        private long timeoutDuration;
        /**
         * The no-argument Handler binds to the constructing thread's Looper, so that thread needs
         * one, and timeoutRunnable runs on it.
         */
        private Handler handler = new Handler();
        private Runnable timeoutRunnable;
        /**
         * True from startLoad until notifyLoaded first succeeds; any later ready event then does
         * nothing.
         */
        private boolean loadPending;
        /**
         * Null when no session id was given; reportResult then skips logging, and the
         * AdEventsTracker calls return early on a null record.
         */
        private RewardEventRecord trackingInfo;
        private String gameId;
        private long expireTime;
        private boolean destroyed;

        public UnityRewardAd(final Activity activity, String gameId, String placementId,
                             String sessionId, RewardAdapterListener listener,
                             long timeoutDuration, long expireTime) {
            this.activity = activity;
            this.gameId = gameId;
            this.placementId = placementId;
            this.callback = listener;
            this.timeoutDuration = timeoutDuration;
            this.expireTime = expireTime;
            // startLoad posts this with timeoutDuration as the delay. onTimeout reports
            // NETWORK_TIMEOUT and clears callback, so later SDK events cannot report loaded for
            // this attempt.
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.d("UnityReward", "timeout......");
                    onTimeout();
                    if (callback != null) {
                        callback.onRewardAdFailed(RewardErrorCode.NETWORK_TIMEOUT);
                        callback = null;
                    }
                }
            };
            setExpireTime(this.expireTime);
            setCustomEventType(RewardCustomEventType.UNITY_REWARD_VIDEO);
            // Tracking is set up only when a session id is present, and requestNum is 1 for this
            // single request.
            if (!TextUtils.isEmpty(sessionId)) {
                trackingInfo = new RewardEventRecord(sessionId);
                trackingInfo.placementId = placementId;
                trackingInfo.sourceId = RewardCustomEventType.UNITY_REWARD_VIDEO.code;
                trackingInfo.timeout = this.timeoutDuration;
                trackingInfo.requestNum = 1;
            }
        }

        /**
         * The source request is marked first so logSourceFill can time the load. The listener is
         * registered and the timeout armed before any initialize call, so a ready or error event
         * raised during initialization finds loadPending set and a timeout to cancel.
         */
        private void startLoad() {
            // Report start loading
            AdEventsTracker.markSourceRequest(this.activity, trackingInfo);
            UnityAdsListener listener = new UnityAdsListener();
            // Sets the SDK-wide listener, so from here on SDK events go to this ad.
            UnityAds.setListener(listener);
            loadPending = true;
            handler.postDelayed(timeoutRunnable, timeoutDuration);

            // Example: if the SDK is initialized and ready, the timeout is cancelled and loaded is
            // reported before loadAd returns. If it is initialized but not ready, initialize runs
            // again with this listener. If it is not initialized, initialize runs.
            if (UnityAds.isInitialized()) {
                Log.i("UnityReward", "UnityAds.isInitialized()");
                if (UnityAds.isReady()) {
                    Log.i("UnityReward", "initialized is reealdy");
                    cancelTimeout();
                    notifyLoaded();
                } else {
                    Log.i("UnityReward", "init restart initialize ");
                    //未缓存
                    UnityAds.initialize(activity, this.gameId, listener);
                }
            } else {
                Log.i("UnityReward", "unityad initialize ");
                UnityAds.initialize(this.activity, this.gameId, listener);
            }

        }

        /**
         * A null token removes every callback and message on this handler, which here means the
         * timeout runnable.
         */
        private void cancelTimeout() {
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
        }

        /**
         * Uses the SDK's no-argument readiness check, so it does not look at this ad's
         * placementId.
         */
        @Override
        public boolean isReady() {
            return UnityAds.isReady();
        }

        /**
         * Returns silently when the SDK is not ready or the ad was destroyed, since destroy nulls
         * activity. RewardAdHolder.rewardAd is set before show so the SDK's start and finish
         * events, which read the holder, reach this ad.
         */
        @Override
        public void show() {
            Log.i("UnityReward", "show UnityAds.isReady() " + UnityAds.isReady());
            Log.i("UnityReward", "show activity =  " + (activity == null));
            if (!UnityAds.isReady() || activity == null) {
                return;
            }
            Log.i("UnityReward", "show " + activity.getComponentName().getClassName());
            Log.i("UnityReward", "show object =  " + toString());
            Log.i("UnityReward", "show mPlacementId =  " + placementId);
            RewardAdHolder.rewardAd = this;
            UnityAds.show(activity, placementId);
        }

        /**
         * Clearing the SDK listener stops further events reaching this ad, and nulling activity
         * makes show return early. recordImpression and recordClick dereference activity, so they
         * must run before this.
         */
        @Override
        public void destroy() {
            destroyed = true;
            UnityAds.setListener(null);
            if (activity != null) {
                activity = null;
            }
        }

        @Override
        public boolean isDestroy() {
            return destroyed;
        }

        /**
         * Marks the attempt as timed out and reports NETWORK_TIMEOUT; clearing callback turns any
         * later failure or load report into a no-op.
         */
        private void onTimeout() {
            timedOut = true;
            if (callback != null) {
                callback.onRewardAdFailed(RewardErrorCode.NETWORK_TIMEOUT);
                callback = null;
            }
        }

        /**
         * result is the fill count passed to logSourceFill: 1 on load and 0 on error. Example: an
         * error after the timeout fired is logged with NETWORK_TIMEOUT as the code and the mapped
         * SDK code, such as SHOW_ERROR's code, as extra info.
         */
        private void reportResult(int result, RewardErrorCode errorCode) {
            if (trackingInfo == null) return;
            if (timedOut) {
                AdEventsTracker.logSourceFill(activity, trackingInfo, result, RewardErrorCode.NETWORK_TIMEOUT, errorCode.code);
            } else {
                AdEventsTracker.logSourceFill(activity, trackingInfo, result, errorCode, null);
            }
        }

        /**
         * The ad id is passed as an empty string, which logSourceImpression leaves out of the
         * bundle.
         */
        @Override
        public void recordImpression() {
            Log.d("UnityReward", "recordImpression");
            AdEventsTracker.logSourceImpression(activity.getApplicationContext(), trackingInfo, "");
        }

        @Override
        public void recordClick() {
            Log.d("UnityReward", "recordClick");
            AdEventsTracker.logSourceClick(activity.getApplicationContext(), trackingInfo, "");
        }

        /**
         * Called from startLoad's ready branch and from onUnityAdsReady. The callback and
         * loadPending checks make it fire at most once and never after the timeout. setTimestamp
         * records the load time on the base ad.
         */
        private void notifyLoaded() {
            if (this.callback != null && loadPending) {
                loadPending = false;
                setTimestamp(System.currentTimeMillis());
                reportResult(1, RewardErrorCode.RESULT_0K);
                Log.i("UnityReward", "callbackLoadedAd  ===  onRewardAdLoaded");
                cancelTimeout();
                callback.onRewardAdLoaded(this);
            }
        }

        /**
         * Receives SDK events for every placement. Only onUnityAdsReady filters by placementId,
         * while start and finish act on the ad in RewardAdHolder.
         */
        private class UnityAdsListener implements IUnityAdsExtendedListener {

            @Override
            public void onUnityAdsReady(String s) {
                Log.i("UnityReward", "onUnityAdsReady  ===  " + s);
                // Ready events for other placements are ignored, so loaded is reported only for
                // this ad's placement.
                if (s.equals(placementId)) {
                    cancelTimeout();
                    notifyLoaded();
                }
            }

            @Override
            public void onUnityAdsStart(String s) {
                Log.i("UnityReward", "onUnityAdsStart  ===  " + s);
                Log.i("UnityReward", "onUnityAdsStart object =  " + UnityRewardAd.this.toString());
                Log.i("UnityReward", "onUnityAdsStart zoneId =  " + s);

                // The holder is filled by show, so a start event with no earlier show through this
                // code is ignored.
                if (RewardAdHolder.rewardAd == null) {
                    return;
                }
                cancelTimeout();
                RewardAdHolder.rewardAd.notifyAdImpressed(RewardAdHolder.rewardAd);
            }

            @Override
            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                Log.i("UnityReward", "onUnityAdsFinish  ===  " + s + " - " + finishState);
                cancelTimeout();
                // Only a COMPLETED finish grants the reward; other finish states still close the
                // ad.
                if (finishState == UnityAds.FinishState.COMPLETED) {
                    RewardTerm term = new RewardTerm();
                    if (RewardAdHolder.rewardAd != null) {
                        RewardAdHolder.rewardAd.notifyAdRewarded(term);
                    }
                }
                if (RewardAdHolder.rewardAd != null) {
                    RewardAdHolder.rewardAd.notifyAdClosed();
                }
            }

            /**
             * Maps each listed SDK error to the matching RewardErrorCode and any other value to
             * UNSPECIFIED, then logs a zero fill. Failure is reported only while callback is still
             * set, so an error after the timeout is only logged.
             */
            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                Log.i("UnityReward", "onUnityAdsError  ===  " + unityAdsError + " " + s);
                cancelTimeout();
                RewardErrorCode errorCode;
                switch (unityAdsError) {
                    case NOT_INITIALIZED:
                        errorCode = RewardErrorCode.NOT_INITIALIZED;
                        break;
                    case INITIALIZE_FAILED:
                        errorCode = RewardErrorCode.INITIALIZE_FAILED;
                        break;
                    case INVALID_ARGUMENT:
                        errorCode = RewardErrorCode.INVALID_ARGUMENT;
                        break;
                    case VIDEO_PLAYER_ERROR:
                        errorCode = RewardErrorCode.VIDEO_PLAYER_ERROR;
                        break;
                    case INIT_SANITY_CHECK_FAIL:
                        errorCode = RewardErrorCode.INIT_SANITY_CHECK_FAIL;
                        break;
                    case AD_BLOCKER_DETECTED:
                        errorCode = RewardErrorCode.AD_BLOCKER_DETECTED;
                        break;
                    case FILE_IO_ERROR:
                        errorCode = RewardErrorCode.FILE_IO_ERROR;
                        break;
                    case DEVICE_ID_ERROR:
                        errorCode = RewardErrorCode.DEVICE_ID_ERROR;
                        break;
                    case SHOW_ERROR:
                        errorCode = RewardErrorCode.SHOW_ERROR;
                        break;
                    case INTERNAL_ERROR:
                        errorCode = RewardErrorCode.INTERNAL_ERROR;
                        break;
                    default:
                        errorCode = RewardErrorCode.UNSPECIFIED;
                }
                reportResult(0, errorCode);
                if (callback != null) {
                    callback.onRewardAdFailed(errorCode);
                }
            }

            /**
             * The click goes to this listener's own ad, not to RewardAdHolder.
             */
            @Override
            public void onUnityAdsClick(String s) {
                Log.i("UnityReward", "onUnityAdsClick  ===  " + s);
                notifyAdClicked(UnityRewardAd.this);
            }

            @Override
            public void onUnityAdsPlacementStateChanged(String s, UnityAds.PlacementState placementState, UnityAds.PlacementState placementState1) {
                Log.i("UnityReward", "onUnityAdsPlacementStateChanged  ===  " + placementState.toString() + "               " + placementState1.toString());
            }
        }
    }

}
