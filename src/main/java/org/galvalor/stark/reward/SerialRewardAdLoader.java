/*
 * Tries the configured reward networks in list order, one request at a time, until one fills or
 * all of them fail. loadReward starts a pass at index 0. loadNativeAd then hands the current
 * config to CustomEventRewardLoader along with loaderListener. That listener's failure callback
 * moves on to the next config, and its success callback stops loading and forwards the ad. A
 * TimeoutHandler message limits each request, and each outcome is logged against one
 * RewardLoadRecord keyed by a random request id. isLoading blocks overlapping passes, while
 * isCanceled, set by destroy, silences later callbacks and tracking.
 */
package org.galvalor.stark.reward;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.galvalor.stark.interstitial.common.Preconditions2;
import org.galvalor.stark.reward.listener.RewardAdListener;
import org.galvalor.stark.reward.tracking.AdEventsTracker;
import org.galvalor.stark.reward.tracking.record.RewardLoadRecord;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

/**
 * Loads the configured reward networks one after another until one of them fills.
 */
class SerialRewardAdLoader {
    private RewardAdListener adListener;
    /**
     * Timeout for each network request, in milliseconds
     */
    private long timeout;

    /**
     * Held weakly; once the context is cleared, getContext tears the loader down through destroy.
     */
    private WeakReference<Context> contextRef;

    private List<RewardNetworkConfig> customEvents;
    /**
     * Index of the next config to try; loadNativeAd reads it and then increments it, so it points
     * one past the network in flight.
     */
    private int loopIndex;

    private WeakReference<Activity> activityRef;

    /**
     * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
     * creates this loader, and that thread must have one.
     */
    private TimeoutHandler timeoutHandler;

    /**
     * True from the start of a pass until stopLoading or a timeout; a second loadReward call in
     * that window does nothing.
     */
    private boolean isLoading;

    private String requestId;
    private RewardLoadRecord trackingRecord;

    private RewardAdapter customEventLoader;
    private String placementId;
    /**
     * Set only by destroy and reset by loadReward; while it is true, adapter callbacks are ignored
     * and nothing is reported.
     */
    private boolean isCanceled;

    public SerialRewardAdLoader(Context context, Activity activity, List<RewardNetworkConfig> customEventNetworkConfigs, String placementId, long timeoutInMillis) {

        Preconditions2.checkNotNull(context, "Context may not be null.");
        this.contextRef = new WeakReference<>(context);
        this.placementId = placementId;

        this.customEvents = customEventNetworkConfigs;
        this.activityRef = new WeakReference<>(activity);

        this.timeout = timeoutInMillis;
        timeoutHandler = new TimeoutHandler();
        // One id per loader, used by every network request as its session id and by the unit
        // tracking record, so repeated passes report under the same id.
        requestId = UUID.randomUUID().toString();

        trackingRecord = new RewardLoadRecord(requestId);
        trackingRecord.unitId = placementId;
        trackingRecord.requestNum = 1;
    }

    public void loadReward() {
        Log.d("SerialRewardAdLoader", "[loadReward]----mIsLoading = " + isLoading);

        if (!isLoading) {
            // The unit request is marked before the empty-list check, so an empty config list
            // still logs a request followed by an INVALID_PARAMETER failure, and isLoading stays
            // false in that case.
            AdEventsTracker.markUnitRequest(contextRef.get(), trackingRecord);
            resetLoopState();

            if (customEvents.size() > 0) {
                isLoading = true;
                loadNativeAd();
            } else {
                notifyError(RewardErrorCode.INVALID_PARAMETER);
            }
        }
    }

    private void loadNativeAd() {

        // getContext runs destroy when the context is gone, so this path also leaves the loader
        // canceled.
        Context context = getContext();
        if (context == null) {
            notifyError(RewardErrorCode.NULL_CONTEXT);
            stopLoading();
            return;
        }
        // get network
        final RewardNetworkConfig rewardNetworkConfig = customEvents.get(loopIndex++);
        Log.i("SerialRewardAdLoader", "[loadNativeAd] mLoopIndex = " + (loopIndex - 1)
                + " CustomEventType = " + rewardNetworkConfig.getType());
        // The Unity and AdColony adapters are given an Activity rather than a plain Context.
        if (RewardCustomEventType.UNITY_REWARD_VIDEO == rewardNetworkConfig.getType()
                || RewardCustomEventType.ADCOLONY_REWARD_VIDEO == rewardNetworkConfig.getType()) {
            if (activityRef == null) {
                throw new NullPointerException("Activity cannot be null");
            }
        }

        try {
            // set session id
            rewardNetworkConfig.setSessionId(requestId);
            if (RewardCustomEventType.UNITY_REWARD_VIDEO == rewardNetworkConfig.getType()
                    || RewardCustomEventType.ADCOLONY_REWARD_VIDEO == rewardNetworkConfig.getType()) {
                if (activityRef.get() != null) {
                    customEventLoader = CustomEventRewardLoader.loadRewardAd(
                            activityRef.get(), rewardNetworkConfig, loaderListener);
                } else if (context != null) {
                    customEventLoader = CustomEventRewardLoader.loadRewardAd(
                            activityRef.get(), rewardNetworkConfig, loaderListener);
                } else {
                    notifyError(RewardErrorCode.NULL_CONTEXT);
                    stopLoading();
                    return;
                }
            } else {
                customEventLoader = CustomEventRewardLoader.loadRewardAd(
                        context, rewardNetworkConfig, loaderListener);
            }
        } catch (Exception e) {
            // An exception reports UNSPECIFIED but does not advance to the next config; the
            // timeout below is still scheduled.
            Log.i("SerialRewardAdLoader", "Loading a custom event reward threw an exception.");
            notifyError(RewardErrorCode.UNSPECIFIED);
        }

        // set time out message
        if (timeout > 0) {
            // A zero or negative timeout schedules nothing, so the request has no limit.
            // loadNextEvent removes this message before the next network posts its own, so each
            // network gets the full timeout.
            timeoutHandler.sendEmptyMessageDelayed(TimeoutHandler.AD_TIMEOUT, timeout);
        }
    }

    /**
     * Set event list cycling flag to 0
     */
    private void resetLoopState() {
        loopIndex = 0;
        isCanceled = false;
    }

    private void stopLoading() {
        // Drops every pending timeout message, so a load that ends by success, by running out of
        // networks or by destroy cannot fire onTimeout later.
        timeoutHandler.removeCallbacksAndMessages(null);
        isLoading = false;
    }

    private void loadNextEvent(RewardErrorCode errorCode) {
        // Example: with size 3 and loopIndex 3 after the third request fails, 3 > 3 is false, so
        // the listener receives the last network's error code.
        if (customEvents.size() > loopIndex) {
            timeoutHandler.removeMessages(TimeoutHandler.AD_TIMEOUT);
            loadNativeAd();
        } else {
            notifyError(errorCode);

            // all requests have failed
            stopLoading();
        }
    }

    void setAdListener(RewardAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Ends the pass with NETWORK_TIMEOUT and detaches the listener, so a later fill is not
     * delivered; loopIndex is not advanced, so the timeout itself starts no further network.
     */
    private void onTimeout() {
        Log.i("SerialRewardAdLoader", "timeout");
        isLoading = false;
        notifyError(RewardErrorCode.NETWORK_TIMEOUT);
        adListener = null;
    }

    /**
     * Order matters: listeners are cleared first so nothing reaches the caller. LOADER_CANCEL is
     * reported while isCanceled is still false, because reportFailure skips once the flag is set.
     * Only then is the flag raised and the timeouts removed.
     */
    void destroy() {
        clearListeners();
        if (customEventLoader != null) {
            customEventLoader.destroy();
            customEventLoader = null;
        }
        if (isLoading && !isCanceled) {
            reportFailure(RewardErrorCode.LOADER_CANCEL);
        }
        contextRef.clear();
        isCanceled = true;
        stopLoading();
    }

    private void clearListeners() {
        if (adListener != null) {
            adListener = null;
        }
        // Nulling this field does not detach the adapter, which keeps its own reference; the
        // isCanceled checks in the callbacks are what silence it.
        if (loaderListener != null) {
            loaderListener = null;
        }
    }

    /**
     * The listener hears the error whenever one is set, but tracking is skipped when the context
     * is gone or the loader is canceled.
     */
    private void notifyError(RewardErrorCode errorCode) {
        if (adListener != null) {
            adListener.onRewardAdFailed(errorCode);
        }

        reportFailure(errorCode);
    }

    private void reportSuccess() {
        Context context = getContext();
        if (context == null || isCanceled) {
            return;
        }

        // Fill is logged with 1 here and with 0 in reportFailure, both against the shared unit
        // record.
        AdEventsTracker.logUnitFill(context, trackingRecord,
                1, RewardErrorCode.RESULT_0K);
    }

    private void reportFailure(RewardErrorCode code) {
        Context context = getContext();
        if (context == null || isCanceled) {
            return;
        }

        AdEventsTracker.logUnitFill(context, trackingRecord,
                0, code);
    }

    private Context getContext() {
        Context context = contextRef.get();
        if (context == null) {
            destroy();
        }
        return context;
    }

    /**
     * Shared by every network in the pass; the adapters report back only through these two
     * callbacks.
     */
    RewardAdapter.RewardAdapterListener loaderListener = new RewardAdapter.RewardAdapterListener() {

        @Override
        public void onRewardAdFailed(RewardErrorCode errorCode) {
            Log.d("SerialRewardAdLoader", "[onRewardAdError] errorCode = " + errorCode);

            if (!isCanceled) {
                loadNextEvent(errorCode);
            }
        }

        @Override
        public void onRewardAdLoaded(RewardAd rewardAd) {
            Log.d("SerialRewardAdLoader", "onRewardAdLoaded");

            // Stopping first removes the pending timeout, so it cannot fire after a fill.
            stopLoading();
            reportSuccess();

            if (getContext() == null) {
                notifyError(RewardErrorCode.NULL_CONTEXT);
                return;
            }

            if (!isCanceled && adListener != null) {
                adListener.onRewardAdLoaded(rewardAd);
            }
        }
    };

    class TimeoutHandler extends Handler {
        /**
         * handleMessage never checks the message code, so any message on this handler counts as a
         * timeout.
         */
        static final int AD_TIMEOUT = 0;

        @Override
        public void handleMessage(final Message msg) {
            SerialRewardAdLoader.this.onTimeout();
        }
    }

}
