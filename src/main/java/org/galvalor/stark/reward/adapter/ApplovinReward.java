/*
 * Loads and shows rewarded video ads through the com.b.a and com.b.e library classes, behind the
 * RewardAdapter interface. loadAd reads placement, session, timeout and expiry values from
 * localExtras, builds an ApplovinRewardAd and starts its request; an empty placement or any
 * exception during setup reports INVALID_PARAMETER instead. The inner ad arms a timeout on a
 * Handler, then waits for the library's load callback, which cancels the timer, logs the fill
 * result and forwards success or a mapped error to the listener. Showing and releasing run on the
 * main looper, and display events feed impression, click, reward and close notifications back
 * through RewardAd.
 */
package org.galvalor.stark.reward.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.b.e.b_2;
import com.b.e.d_2;
import com.b.e.e_2;
import com.b.e.j_2;
import com.b.e.n;
import com.b.e.o;

import java.util.Map;

import org.galvalor.stark.reward.RewardAd;
import org.galvalor.stark.reward.RewardAdapter;
import org.galvalor.stark.reward.RewardErrorCode;
import org.galvalor.stark.reward.RewardCustomEventType;
import org.galvalor.stark.interstitial.common.Preconditions2;
import org.galvalor.stark.reward.common.RewardTerm;
import org.galvalor.stark.reward.tracking.AdEventsTracker;
import org.galvalor.stark.reward.tracking.record.RewardEventRecord;

public class ApplovinReward extends RewardAdapter {

    /**
     * Holds the ad built by the latest loadAd call with a non-empty placement; destroy clears it.
     */
    private ApplovinRewardAd rewardAd;

    @Override
    public RewardAdapter loadAd(Context context, Map<String, Object> localExtras,
            RewardAdapterListener callback) {
        Preconditions2.checkNotNull(context, "Context can not be null.");
        Preconditions2.checkNotNull(localExtras, "LocalExtras can not be null.");
        try {
            o.b(context);
            Log.i("ApplovinReward", "load: ");
            String placement_id = (String) localExtras.get("placement_id");
            String sessionId = (String) localExtras.get("session_id");
            // Unboxing throws NullPointerException when the key is absent and ClassCastException
            // when the value is not a Long; both land in the catch below as INVALID_PARAMETER, so
            // these two keys are required even with a valid placement.
            long timeout = (Long) localExtras.get("timeout_duration");
            long expireTime = (Long) localExtras.get("key_interstitial_expire_time");
            // An empty or null placement never reaches the ad library; the listener is told
            // INVALID_PARAMETER at once and no ad is kept.
            if (!TextUtils.isEmpty(placement_id)) {
                rewardAd = new ApplovinRewardAd(context, placement_id, sessionId, callback,
                        timeout, expireTime, isPersonalizedAdEnabled());
                rewardAd.loadAd();
            } else if (callback != null) {
                callback.onRewardAdFailed(RewardErrorCode.INVALID_PARAMETER);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onRewardAdFailed(RewardErrorCode.INVALID_PARAMETER);
            }
        }
        // Returns this on every path, failure included, so callers learn the outcome only through
        // the listener.
        return this;
    }

    @Override
    public boolean isReady2() {
        boolean isSupport = false;
        try {
            // Class.forName throws rather than returning null when the class is absent, so whether
            // the catch is reached decides the result.
            if (Class.forName("com.b.a.e") != null) {
                isSupport = true;
            }
        } catch (java.lang.Exception e) {
            isSupport = false;
        }
        Log.i("ApplovinReward", "isSupport: " + isSupport);
        return isSupport;
    }

    @Override
    public void destroy() {
        // Cancelling the timer first stops the pending runnable from reporting NETWORK_TIMEOUT
        // after the ad is torn down.
        if (rewardAd != null) {
            rewardAd.cancelTimeout();
            rewardAd.destroy();
            rewardAd = null;
        }
    }

    /**
     * Represents one load attempt: its timer, tracking record and listener, plus the library ad
     * object used for readiness checks and display.
     */
    private static class ApplovinRewardAd extends RewardAd {

        private com.b.a.e_2 applovinAd;
        /**
         * Set only by handleTimeout; once true, reportResult logs every later result as
         * NETWORK_TIMEOUT with the real code attached.
         */
        private boolean timedOut;
        /**
         * The no-arg Handler binds to the looper of the thread constructing the ad, so that thread
         * must have one; the timeout runs there.
         */
        private Handler timeoutHandler = new Handler();
        private Runnable timeoutRunnable;
        private RewardEventRecord reportParams;
        private long timeoutDuration;
        private long expireTime;
        /**
         * Nulled after a timeout, so a load result arriving later is logged but not forwarded.
         */
        private RewardAdapterListener callback;
        /**
         * Display and release go through the main looper whatever thread calls show or destroy.
         */
        private Handler mainHandler = new Handler(Looper.getMainLooper());
        private Context context;
        private String placementId;
        private boolean isSupported;
        /**
         * Raised synchronously by destroy, before the posted release has run.
         */
        private boolean destroyed;

        ApplovinRewardAd(Context context, String placementId, String sessionId,
                RewardAdapterListener callback, long timeout, long expireTime, boolean isSupported) {
            if (!TextUtils.isEmpty(placementId)) {
                this.applovinAd = com.b.a.e_2.a(placementId,o.c(context));
            } else {
                this.applovinAd = com.b.a.e_2.a(context);
            }
            this.context = context;
            this.placementId = placementId;
            this.callback = callback;
            this.timeoutDuration = timeout;
            this.expireTime = expireTime;
            this.timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    // handleTimeout already notifies the listener and clears callback, so the
                    // check below finds null and the failure is delivered once. Example: with
                    // timeout_duration 5000 and no load callback within 5000 ms, the listener gets
                    // a single NETWORK_TIMEOUT.
                    handleTimeout();
                    if (ApplovinRewardAd.this.callback != null) {
                        ApplovinRewardAd.this.callback
                                .onRewardAdFailed(RewardErrorCode.NETWORK_TIMEOUT);
                        ApplovinRewardAd.this.callback = null;
                    }
                }
            };
            setExpireTime(this.expireTime);
            setCustomEventType(RewardCustomEventType.APPLOVIN_REWARD_VIDEO);
            this.isSupported = isSupported;
            // Tracking is set up only with a session id; when it is empty reportParams stays null
            // and reportResult logs nothing.
            if (!TextUtils.isEmpty(sessionId)) {
                reportParams = new RewardEventRecord(sessionId);
                reportParams.placementId = placementId;
                reportParams.sourceId = RewardCustomEventType.APPLOVIN_REWARD_VIDEO.code;
                reportParams.timeout = this.timeoutDuration;
                // Each ad instance issues exactly one request, hence the fixed count.
                reportParams.requestNum = 1;
            }
        }

        private void loadAd() {
            // The request is marked and the timer armed before the library call, so a load that
            // never answers is still reported after timeoutDuration.
            AdEventsTracker.markSourceRequest(context, reportParams);
            timeoutHandler.postDelayed(timeoutRunnable, timeoutDuration);
            n.a(isSupported, context);
            applovinAd.a(new d_2() {
                @Override
                public void a(com.b.e.a_2 ad) {
                    Log.i("ApplovinReward", "adReceived: ");
                    // Logged before the timer is cancelled; if the timeout already fired, the fill
                    // is recorded as NETWORK_TIMEOUT with RESULT_0K's code attached.
                    reportResult(1,
                            RewardErrorCode.RESULT_0K);
                    cancelTimeout();
                    setTimestamp(System.currentTimeMillis());
                    if (callback != null) {
                        callback.onRewardAdLoaded(ApplovinRewardAd.this);
                    }
                }

                @Override
                public void a(int i) {
                    Log.i("ApplovinReward", "failedToReceiveAd: " + i);
                    cancelTimeout();
                    RewardErrorCode errorCode;
                    // Library codes map onto this module's errors: for example -400 becomes
                    // CONNECTION_ERROR and 204 becomes NETWORK_NO_FILL, while any unlisted code
                    // such as -1 falls to UNSPECIFIED.
                    switch (i) {
                        case -500:
                            errorCode = RewardErrorCode.NETWORK_TIMEOUT;
                            break;
                        case -400:
                            errorCode = RewardErrorCode.CONNECTION_ERROR;
                            break;
                        case -103:
                            errorCode = RewardErrorCode.NETWORK_INVALID_REQUEST;
                            break;
                        case 204:
                            errorCode = RewardErrorCode.NETWORK_NO_FILL;
                            break;
                        default:
                            errorCode = RewardErrorCode.UNSPECIFIED;
                            break;
                    }
                    reportResult(0, errorCode);
                    if (callback != null) {
                        callback.onRewardAdFailed(errorCode);
                    }
                }
            });
        }

        @Override
        public boolean isReady() {
            // Once the posted release in destroy has run the field is null, so this returns false
            // from then on.
            return applovinAd != null && applovinAd.a();
        }

        @Override
        public void show() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Readiness is checked again inside the posted task because destroy may have
                    // nulled the ad between posting and running.
                    if (applovinAd != null && context != null && applovinAd.a()) {
                        try {
                            // The four listener fields below receive the display events; any
                            // exception thrown here is swallowed, so a failed show produces no
                            // callback at all.
                            applovinAd.a(context,adListener,
                            videoListener,
                                    adEventListener,
                                    clickListener);
                        } catch (Exception exception) {
                        }
                    }
                }
            });
        }

        @Override
        public void destroy() {
            destroyed = true;
            // Release is queued on the main looper behind any show already posted there, so that
            // show runs first and still finds the ad.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (applovinAd != null) {
                        applovinAd.b();
                        applovinAd = null;
                    }
                }
            });
        }

        @Override
        public boolean isDestroy() {
            return destroyed;
        }

        private void cancelTimeout() {
            if (timeoutHandler != null) {
                // A null token removes every pending callback on this handler, which here is only
                // the timeout runnable.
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
         * isFrom is 1 for a fill and 0 for a failure. Example: a failure mapped to NETWORK_NO_FILL
         * that arrives after the timer fired is logged as NETWORK_TIMEOUT with NETWORK_NO_FILL's
         * code as the extra value.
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


        /**
         * These handlers only log; reward delivery comes from the video listener below.
         */
        e_2 adListener = new e_2() {

            @Override
            public void b_(com.b.e.a_2 ad) {
                Log.i("ApplovinReward", "userDeclinedToViewAd: ");
            }

            @Override
            public void a(com.b.e.a_2 ad, Map<String, String> response) {
                Log.i("ApplovinReward", "userRewardVerified: ");
            }

            @Override
            public void b(com.b.e.a_2 ad, Map<String, String> response) {
                Log.i("ApplovinReward", "userOverQuota: ");
            }

            @Override
            public void c(com.b.e.a_2 ad, Map<String, String> response) {
                Log.i("ApplovinReward", "userRewardRejected: ");
            }

            @Override
            public void a(com.b.e.a_2 ad, int responseCode) {
                Log.i("ApplovinReward", "validationRequestFailed: ");
            }
        };

        j_2 videoListener = new j_2() {
            @Override
            public void c(com.b.e.a_2 ad) {
                Log.i("ApplovinReward", "videoPlaybackBegan: ");
            }

            @Override
            public void a(com.b.e.a_2 ad, double percentViewed, boolean fullyWatched) {
                Log.i("ApplovinReward", "videoPlaybackEnded: ");
                // A fresh default RewardTerm is sent each time playback ends, whatever
                // percentViewed and fullyWatched report.
                RewardTerm rewardTerm = new RewardTerm();
                notifyAdRewarded(rewardTerm);
            }
        };

        com.b.e.c_2 adEventListener = new com.b.e.c_2() {
            @Override
            public void b(com.b.e.a_2 ad) {
                Log.i("ApplovinReward", "adDisplayed: ");
                // Display also stops the timer if it is still pending, and the ad is flagged as
                // shown before listeners hear of the impression.
                cancelTimeout();
                setIsShown(true);
                notifyAdImpressed(ApplovinRewardAd.this);
            }

            @Override
            public void a_(com.b.e.a_2 ad) {
                Log.i("ApplovinReward", "adHidden: ");
                // Closing only notifies listeners; the library ad stays alive until destroy
                // releases it.
                notifyAdClosed();
            }
        };

        b_2 clickListener = new b_2() {
            @Override
            public void a(com.b.e.a_2 ad) {
                Log.i("ApplovinReward", "adClicked: ");
                cancelTimeout();
                notifyAdClicked(ApplovinRewardAd.this);
            }
        };

        @Override
        public void recordImpression() {
            Log.i("ApplovinReward", "recordImpression");
            // reportParams is null here when no session id was given; an empty string goes as the
            // extra value.
            AdEventsTracker.logSourceImpression(context, reportParams, "");
        }

        @Override
        public void recordClick() {
            Log.i("ApplovinReward", "recordClick");
            AdEventsTracker.logSourceClick(context, reportParams, "");
        }
    }
}
