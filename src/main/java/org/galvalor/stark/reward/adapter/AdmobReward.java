/*
 * Adapts the AdMob rewarded video API to the RewardAdapter contract. loadAd reads the placement,
 * session id, timeout and expiry from the extras and builds an AdmobRewardAd. That object posts a
 * timeout, fetches the shared RewardedVideoAd instance, attaches a listener and requests an ad,
 * asking for non-personalized ads when the personalization flag is off. The listener maps load
 * results and AdMob error codes onto RewardErrorCode for the adapter listener. It also maps
 * playback events onto RewardAd's impression, click, close and reward notifications. show and
 * destroy run on the main thread through a main-looper Handler.
 */
package org.galvalor.stark.reward.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.Map;

import org.galvalor.stark.reward.RewardAd;
import org.galvalor.stark.reward.RewardAdapter;
import org.galvalor.stark.reward.RewardCustomEventType;
import org.galvalor.stark.reward.RewardErrorCode;
import org.galvalor.stark.interstitial.common.Preconditions2;
import org.galvalor.stark.reward.common.RewardTerm;
import org.galvalor.stark.reward.tracking.AdEventsTracker;
import org.galvalor.stark.reward.tracking.record.RewardEventRecord;

public class AdmobReward extends RewardAdapter {

    /**
     * Only the latest request is kept; destroy cancels its timeout and releases it.
     */
    private AdmobRewardAd rewardAd;

    @Override
    public RewardAdapter loadAd(Context context, Map<String, Object> localExtras,
                         RewardAdapterListener listener) {
        Preconditions2.checkNotNull(context, "Context can not be null.");
        Preconditions2.checkNotNull(localExtras, "LocalExtras can not be null.");

        // A missing timeout or expiry key, or a value that is not a Long, throws on unboxing and
        // ends in INVALID_PARAMETER below.
        try {
            String placemendId = (String) localExtras.get("placement_id");
            String sessionId = (String) localExtras.get("session_id");

            long timeout = (long) localExtras.get("timeout_duration");
            long expTime = (long) localExtras.get("key_interstitial_expire_time");
            // An empty or null placement id fails at once without contacting AdMob.
            if (!TextUtils.isEmpty(placemendId)) {
                boolean isPersonalizedAdEnabled = isPersonalizedAdEnabled();
                rewardAd = new AdmobRewardAd(context, placemendId, sessionId, listener,
                        timeout, expTime, isPersonalizedAdEnabled);
                rewardAd.loadAd();
            } else if (listener != null) {
                listener.onRewardAdFailed(RewardErrorCode.INVALID_PARAMETER);
            }
        } catch (Exception e) {
            Log.e("AdmobReward", "CustomEventReward load error", e);
            if (listener != null) {
                listener.onRewardAdFailed(RewardErrorCode.INVALID_PARAMETER);
            }
        }
        return this;
    }

    @Override
    public boolean isReady2() {
        try {
            // Class.forName returns a class or throws, so the result is true exactly when this SDK
            // class can be loaded.
            Class rewardedVideoAdClazz = Class.forName(
                    "com.google.android.gms.ads.reward.RewardedVideoAd");

            Log.d("AdmobReward", "rewardedVideoAd support rewardedVideoAd class"
                    + rewardedVideoAdClazz);

            if (rewardedVideoAdClazz != null) {
                return true;
            }
        } catch (Exception e) {
            Log.e("AdmobReward", "rewardedVideoAd not support", e);
        }

        return false;
    }

    @Override
    public void destroy() {
        if (rewardAd != null) {
            rewardAd.cancelTimeout();
            rewardAd.destroy();
            rewardAd = null;
        }
    }

    private static class AdmobRewardAd extends RewardAd {

        private Context context;
        private RewardAdapterListener loadListener;

        /**
         * Tied to the Looper of the constructing thread and used only for the timeout runnable.
         */
        private Handler handler = new Handler();
        private boolean isTimedOut;
        private String adUnitId;
        private long timeoutDuration;
        private long expireTime;

        private Runnable timeoutRunnable;
        private RewardEventRecord trackingRecord;

        private RewardedVideoAd rewardedVideoAd;
        private boolean isDestroyed;

        /**
         * show and destroy post their work here, so the SDK calls run on the main thread whichever
         * thread calls them.
         */
        private Handler mainHandler = new Handler(Looper.getMainLooper());

        /**
         * When false, the request carries the npa extra that asks AdMob for non-personalized ads.
         */
        private boolean personalizedAds;

        public AdmobRewardAd(Context context, String placementId, String requestId,
                             RewardAdapterListener listener, long timeout, long expTime,
                             boolean personalizedAds) {
            this.context = context;
            this.adUnitId = placementId;
            this.loadListener = listener;
            this.timeoutDuration = timeout;
            this.expireTime = expTime;
            this.personalizedAds = personalizedAds;

            // The timeout only notifies and detaches the listener; the AdMob load itself keeps
            // running.
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.d("AdmobReward", "timeout......");
                    onTimeout();
                }
            };

            setExpireTime(expTime);
            setCustomEventType(RewardCustomEventType.ADMOB_REWARD_VIDEO);

            // With no request id, no tracking record is made and reportResult logs nothing.
            if (TextUtils.isEmpty(requestId)) {
                return;
            }
            trackingRecord = new RewardEventRecord(requestId);
            trackingRecord.placementId = placementId;
            trackingRecord.sourceId = RewardCustomEventType.ADMOB_REWARD_VIDEO.code;
            trackingRecord.timeout = timeout;
            trackingRecord.requestNum = 1;
        }

        private void cancelTimeout() {
            if(handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }

        private void loadAd() {
            // The timeout is posted before the instance is fetched, so it covers the whole load.
            AdEventsTracker.markSourceRequest(context, trackingRecord);
            handler.postDelayed(timeoutRunnable, timeoutDuration);
            // getRewardedVideoAdInstance returns AdMob's shared instance, so an ad or listener
            // from an earlier request may already be attached to it.
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
            // If the shared instance still holds a loaded ad, a new load is refused with
            // ADMOB_IS_ALREADY_LOADED and the pending timeout is removed.
            if (rewardedVideoAd.isLoaded()) {
                cancelTimeout();
                if (loadListener != null) {
                    loadListener.onRewardAdFailed(RewardErrorCode.ADMOB_IS_ALREADY_LOADED);
                }
                return;
            }
            // Setting a listener replaces any earlier one on the shared instance, so from now on
            // only this ad object receives its callbacks.
            rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    Log.d("AdmobReward", "onRewardedVideoAdLoaded: ");
                    // Set even after a timeout, so the ad can report ready although the loader was
                    // already told NETWORK_TIMEOUT. In that case the fill is logged with
                    // NETWORK_TIMEOUT and the RESULT_0K code as the extra.
                    isLoaded = true;
                    reportResult(1, RewardErrorCode.RESULT_0K);

                    cancelTimeout();
                    setTimestamp(System.currentTimeMillis());

                    if (loadListener != null) {
                        loadListener.onRewardAdLoaded(AdmobRewardAd.this);
                    }
                }

                // Opening is not reported; the impression is counted when the video starts.
                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoStarted() {
                    Log.d("AdmobReward", "onRewardedVideoImpression: ");

                    notifyAdImpressed(AdmobRewardAd.this);
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    Log.d("AdmobReward", "onRewardedVideoAdClosed: ");
                    notifyAdClosed();
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    Log.d("AdmobReward", "onRewarded: ");
                    RewardTerm rewardTerm = new RewardTerm();
                    rewardTerm.setAmount(rewardItem.getAmount());
                    rewardTerm.setType(rewardItem.getType());
                    notifyAdRewarded(rewardTerm);
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    notifyAdClicked(AdmobRewardAd.this);
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {
                    Log.d("AdmobReward", "onRewardedVideoAdFailed: " + i);

                    cancelTimeout();
                    RewardErrorCode errorCode;
                    // Example: ERROR_CODE_NO_FILL becomes NETWORK_NO_FILL, and any code not listed
                    // falls through to UNSPECIFIED.
                    switch (i) {
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:
                            errorCode = RewardErrorCode.CONNECTION_ERROR;
                            break;
                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                            errorCode = RewardErrorCode.NETWORK_INVALID_INTERNAL_STATE;
                            break;
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                            errorCode = RewardErrorCode.NETWORK_INVALID_REQUEST;
                            break;
                        case AdRequest.ERROR_CODE_NO_FILL:
                            errorCode = RewardErrorCode.NETWORK_NO_FILL;
                            break;
                        default:
                            errorCode = RewardErrorCode.UNSPECIFIED;
                            break;
                    }

                    reportResult(0, errorCode);
                    if (loadListener != null) {
                        loadListener.onRewardAdFailed(errorCode);
                    }
                }
            });
            AdRequest.Builder builder = new AdRequest.Builder();
            if (!personalizedAds) {
                Bundle extras = new Bundle();
                // This is AdMob's documented extra for non-personalized ads, attached through the
                // AdMobAdapter network extras.
                extras.putString("npa", "1");

                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }

            Log.d("AdmobReward", "isPersonalizedAdEnable = " + personalizedAds);
            rewardedVideoAd.loadAd(adUnitId, builder.build());
        }

        /**
         * Set only by the loaded callback and never cleared.
         */
        private boolean isLoaded;

        @Override
        public boolean isReady() {
            // Both conditions must hold, so once the posted destroy has nulled the instance this
            // returns false.
            return rewardedVideoAd != null && isLoaded;
        }

        @Override
        public void show() {
            try {
                // The loaded check runs again inside the posted task, because state can change
                // before the main thread reaches it; a failure to post is only logged.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                            rewardedVideoAd.show();
                        }
                    }
                });
            } catch (Exception e) {
                Log.d("AdmobReward", "show: " + e);
            }
        }

        @Override
        public void destroy() {
            // The flag flips at once, while the SDK destroy runs later on the main thread.
            isDestroyed = true;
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
            // Example: a fill after the timeout logs result 1 with NETWORK_TIMEOUT as the code and
            // the RESULT_0K code as the extra.
            if(isTimedOut) {
                AdEventsTracker.logSourceFill(context, trackingRecord, resultCode,
                        RewardErrorCode.NETWORK_TIMEOUT, errorCode.code);
            } else {
                AdEventsTracker.logSourceFill(context, trackingRecord, resultCode,
                        errorCode, null);
            }
        }

        @Override
        public void recordClick() {
            Log.d("AdmobReward", "recordClick");
            // Clicks and impressions are logged with an empty extra string.
            AdEventsTracker.logSourceClick(context, trackingRecord, "");
        }

        @Override
        public void recordImpression() {
            Log.d("AdmobReward", "recordImpression");
            AdEventsTracker.logSourceImpression(context, trackingRecord, "");
        }
    }
}
