/*
 * Adapts the Facebook RewardedVideoAd to the RewardAdapter contract. loadAd validates localExtras
 * and creates a FacebookRewardAd, which marks the request, arms a timeout Handler, registers one
 * RewardedVideoAdListener and starts the network load. That listener is the single route back: it
 * cancels the timer, logs the fill result, maps AdError codes onto RewardErrorCode and relays
 * load, click, impression, reward and close events. Showing and destroying are posted to the main
 * looper, and closing the video releases the underlying ad.
 */
package org.galvalor.stark.reward.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import java.util.Map;

import org.galvalor.stark.reward.RewardAd;
import org.galvalor.stark.reward.RewardAdapter;
import org.galvalor.stark.reward.RewardErrorCode;
import org.galvalor.stark.reward.RewardCustomEventType;
import org.galvalor.stark.interstitial.common.Preconditions2;
import org.galvalor.stark.reward.tracking.AdEventsTracker;
import org.galvalor.stark.reward.tracking.record.RewardEventRecord;

public class FacebookReward extends RewardAdapter {
    /**
     * Holds the ad from the latest loadAd call with a non-empty placement; destroy clears it.
     */
    private FacebookRewardAd rewardAd;

    @Override
    public RewardAdapter loadAd(Context context, Map<String, Object> localExtras,
                                RewardAdapterListener callback) {
        Preconditions2.checkNotNull(context, "Context can not be null.");
        Preconditions2.checkNotNull(localExtras, "LocalExtras can not be null.");
        try {
            String placement_id = (String) localExtras.get("placement_id");
            String sessionId = (String) localExtras.get("session_id");
            // A missing key or a non-Long value throws during unboxing or casting and is reported
            // as INVALID_PARAMETER by the catch below.
            long timeout = (Long) localExtras.get("timeout_duration");
            long expireTime = (Long) localExtras.get("key_interstitial_expire_time");
            // An empty or null placement fails immediately with INVALID_PARAMETER and creates no
            // ad.
            if (!TextUtils.isEmpty(placement_id)) {
                rewardAd = new FacebookRewardAd(context, placement_id, sessionId, callback,
                        timeout, expireTime);
                rewardAd.loadAd();
            } else if (callback != null) {
                callback.onRewardAdFailed(RewardErrorCode.INVALID_PARAMETER);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onRewardAdFailed(RewardErrorCode.INVALID_PARAMETER);
            }
        }
        // Returns this on every path; success or failure arrives only through the listener.
        return this;
    }

    @Override
    public boolean isReady2() {
        try {
            // A missing class throws ClassNotFoundException, which the catch logs before falling
            // through to false.
            Class<?> rewardedVideoAd = Class.forName("com.facebook.ads.RewardedVideoAd");
            if (rewardedVideoAd != null) {
                Log.d("FacebookReward", "isSupport: " + rewardedVideoAd);
                return true;
            }
        } catch (Exception e) {
            Log.e("FacebookReward", "rewardedVideoAd not support", e);
        }
        return false;
    }

    @Override
    public void destroy() {
        // The timer is cancelled before teardown so its runnable cannot report NETWORK_TIMEOUT
        // afterwards.
        if (rewardAd != null) {
            rewardAd.cancelTimeout();
            rewardAd.destroy();
            rewardAd = null;
        }
    }

    /**
     * Tracks one load attempt of a RewardedVideoAd together with its timer, tracking record and
     * listener.
     */
    public static class FacebookRewardAd extends RewardAd {

        private String placementId;
        private RewardedVideoAd rewardedVideoAd;
        private Context context;
        /**
         * Set only in onAdLoaded and never reset; isReady also needs rewardedVideoAd, which
         * closing or destroying nulls.
         */
        private boolean adLoaded;
        /**
         * Bound to the looper of the constructing thread, which must have one; the timeout
         * runnable runs there.
         */
        private Handler timeoutHandler = new Handler();
        private Runnable timeoutRunnable;
        private long timeoutDuration;
        private long expireTime;
        private RewardEventRecord reportParams;
        private boolean timedOut;
        /**
         * Cleared after a timeout so a late result is logged but not passed on.
         */
        private RewardAdapterListener callback;
        private boolean destroyed;

        private Handler mainHandler = new Handler(Looper.getMainLooper());

        FacebookRewardAd(Context context, String placementId, String sessionId,
                         RewardAdapterListener callback, long timeout, long expireTime) {
            this.placementId = placementId;
            this.context = context;
            this.callback = callback;
            this.timeoutDuration = timeout;
            this.expireTime = expireTime;
            this.timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.d("FacebookReward", "timeout ...");
                    // handleTimeout notifies the listener and nulls callback, so the check below
                    // finds null and NETWORK_TIMEOUT is delivered once.
                    handleTimeout();
                    if (FacebookRewardAd.this.callback != null) {
                        FacebookRewardAd.this.callback
                                .onRewardAdFailed(RewardErrorCode.NETWORK_TIMEOUT);
                        FacebookRewardAd.this.callback = null;
                    }
                }
            };
            setExpireTime(this.expireTime);
            setCustomEventType(RewardCustomEventType.FACEBOOK_REWARD_VIDEO);
            // Without a session id reportParams stays null and reportResult skips all logging.
            if (!TextUtils.isEmpty(sessionId)) {
                reportParams = new RewardEventRecord(sessionId);
                reportParams.placementId = placementId;
                reportParams.sourceId = RewardCustomEventType.FACEBOOK_REWARD_VIDEO.code;
                reportParams.timeout = this.timeoutDuration;
                reportParams.requestNum = 1;
            }
        }

        private void loadAd() {
            AdEventsTracker.markSourceRequest(context, reportParams);
            // The timer starts before the ad is created and loaded, so a load that never calls
            // back still fails after timeoutDuration milliseconds.
            timeoutHandler.postDelayed(timeoutRunnable, timeoutDuration);
            rewardedVideoAd = new RewardedVideoAd(context, placementId);
            // The listener is registered before loadAd below, so no callback from this load is
            // missed.
            rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.i("FacebookReward", "[onError]---errorCode = " + adError.getErrorCode());
                    cancelTimeout();
                    RewardErrorCode errorCode;
                    // For example NO_FILL_ERROR_CODE becomes NETWORK_NO_FILL and 2001 becomes
                    // NETWORK_INVALID_INTERNAL_STATE; any other code maps to UNSPECIFIED.
                    switch (adError.getErrorCode()) {
                        case AdError.NETWORK_ERROR_CODE:
                            errorCode = RewardErrorCode.CONNECTION_ERROR;
                            break;
                        case AdError.NO_FILL_ERROR_CODE:
                            errorCode = RewardErrorCode.NETWORK_NO_FILL;
                            break;
                        case 2001:
                            errorCode = RewardErrorCode.NETWORK_INVALID_INTERNAL_STATE;
                            break;
                        default:
                            errorCode = RewardErrorCode.UNSPECIFIED;
                            break;
                    }
                    reportResult(0, errorCode);
                    if (FacebookRewardAd.this.callback != null) {
                        FacebookRewardAd.this.callback.onRewardAdFailed(errorCode);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d("FacebookReward", "onAdLoaded: ");
                    // The timer is cancelled before reportResult, so timedOut reflects only a
                    // timeout that had already fired.
                    adLoaded = true;
                    cancelTimeout();
                    setTimestamp(System.currentTimeMillis());
                    reportResult(1,
                            RewardErrorCode.RESULT_0K);
                    if (FacebookRewardAd.this.callback != null) {
                        FacebookRewardAd.this.callback.onRewardAdLoaded(FacebookRewardAd.this);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.d("FacebookReward", "onAdClicked: ");
                    cancelTimeout();
                    notifyAdClicked(FacebookRewardAd.this);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.d("FacebookReward", "onLoggingImpression: ");
                    // The ad is flagged as shown before listeners hear of the impression.
                    FacebookRewardAd.this.setIsShown(true);
                    FacebookRewardAd.this.notifyAdImpressed(FacebookRewardAd.this);
                }

                @Override
                public void onRewardedVideoCompleted() {
                    Log.d("FacebookReward", "onRewardedVideoCompleted: ");
                    // No RewardTerm is built here; listeners receive null as the reward.
                    notifyAdRewarded(null);
                }

                @Override
                public void onRewardedVideoClosed() {
                    Log.d("FacebookReward", "onRewardedVideoClosed: ");
                    // The native ad is released on close, so after this isReady returns false and
                    // show does nothing.
                    if (rewardedVideoAd != null) {
                        rewardedVideoAd.destroy();
                        rewardedVideoAd = null;
                    }
                    notifyAdClosed();
                }
            });
            rewardedVideoAd.loadAd();
        }

        @Override
        public boolean isReady() {
            // Requires both a live native ad and a completed load.
            return rewardedVideoAd != null && adLoaded;
        }

        @Override
        public void show() {
            try {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The native ad's own isAdLoaded is checked on the main thread because
                        // destroy or close may have released it after the post.
                        if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
                            rewardedVideoAd.show();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void destroy() {
            destroyed = true;
            // destroyed is raised at once, while the native release waits on the main looper
            // behind any queued show.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (rewardedVideoAd != null) {
                        rewardedVideoAd.destroy();
                        rewardedVideoAd = null;
                    }
                }
            });
        }

        @Override
        public boolean isDestroy() {
            return destroyed;
        }

        private void cancelTimeout() {
            // A null token removes every pending callback on this handler, which here is only the
            // timeout runnable.
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacksAndMessages(null);
            }
        }

        private void handleTimeout() {
            timedOut = true;
            if (callback != null) {
                callback.onRewardAdFailed(RewardErrorCode.NETWORK_TIMEOUT);
                callback = null;
            }
        }

        /**
         * isFrom is 1 for a fill and 0 for a failure. Example: a NETWORK_NO_FILL error after the
         * timer fired is logged as NETWORK_TIMEOUT with NETWORK_NO_FILL's code as the extra value.
         */
        private void reportResult(int isFrom, RewardErrorCode errorCode) {
            if (reportParams == null) {
                return;
            }
            if (timedOut) {
                AdEventsTracker.logSourceFill(context, reportParams, isFrom,
                        RewardErrorCode.NETWORK_TIMEOUT, errorCode.code);
            } else {
                AdEventsTracker.logSourceFill(context, reportParams, isFrom, errorCode, null);
            }
        }

        @Override
        public void recordClick() {
            Log.d("FacebookReward", "recordClick: ");
            // reportParams may be null when no session id was given; an empty string is passed as
            // the extra value.
            AdEventsTracker.logSourceClick(context, reportParams, "");
        }

        @Override
        public void recordImpression() {
            Log.d("FacebookReward", "recordImpression: ");
            AdEventsTracker.logSourceImpression(context, reportParams, "");
        }
    }
}
