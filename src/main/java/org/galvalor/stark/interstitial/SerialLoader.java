/*
 * Runs one ad request through a weight-ordered list of network configs, trying each adapter in
 * turn until one loads or all fail. Adapter results come back through the shared adapterListener,
 * which either moves on to the next config or ends the load. A Handler timer, restarted for every
 * attempt, ends the whole load when it fires. Each outcome goes to the app listener and is
 * reported to the event helper with the tracking info built in the constructor.
 */
package org.galvalor.stark.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

import org.galvalor.stark.interstitial.bodensee.InterstitialEventHelper;
import org.galvalor.stark.interstitial.bodensee.model.UnitRequestInfo;
import org.galvalor.stark.interstitial.common.Preconditions2;
import org.galvalor.stark.interstitial.listener.InterstitialAdListener;

class SerialLoader {
    /**
     * Held weakly so the loader does not keep an Activity alive; a cleared reference ends the
     * load.
     */
    private WeakReference<Context> contextRef;
    private InterstitialAdListener listener;
    private boolean loading;
    private boolean cancelled;
    private List<NetworkConfig> networks;
    private CustomEventInterstitial currentAdapter;
    private int currentIndex;
    private String adUnitId;
    private TimeoutHandler timeoutHandler;
    private long timeoutMillis;
    private String requestId;
    private UnitRequestInfo trackingInfo;

    public SerialLoader(Context context, List<NetworkConfig> networks, String adUnitId, long timeoutMillis) {
        Preconditions2.checkNotNullWithMessage(context,"Context may not be null.");
        contextRef = new WeakReference<>(context);
        this.adUnitId = adUnitId;
        this.networks = networks;
        this.timeoutMillis = timeoutMillis;
        timeoutHandler = new TimeoutHandler();
        // One id per loader, reused for every start and set as each config's session id.
        requestId = UUID.randomUUID().toString();
        trackingInfo = new UnitRequestInfo(requestId);
        trackingInfo.unitId = adUnitId;
        trackingInfo.unitRequestNum = 1;
        trackingInfo.unitRequestType = 0;
        trackingInfo.unitBestWaiting = 0;
        trackingInfo.prepareIcon = false;
        trackingInfo.prepareBanner = false;
    }

    public void start() {
        if (!loading) {
            InterstitialEventHelper.onUnitRequested(contextRef.get(), trackingInfo);
            // Each start resets the index, so a restart tries the configs again from the first.
            reset();
            if (networks.size() > 0) {
                loading = true;
                loadNext();
            } else {
                notifyError(InterstitialErrorCode.INVALID_PARAMETER);
            }
        }
    }

    private void loadNext() {        
    	Context context = getContext();
        if (context == null) {
            notifyError(InterstitialErrorCode.NULL_CONTEXT);
            cancelTimeout();
            return;
        }
        // The index moves past this config before loading, so onAdapterFailed can compare it with
        // the list size to decide whether another config remains. With three configs, a failure
        // after the third leaves the index at 3 and ends the load.
        NetworkConfig curConfig = networks.get(currentIndex++);
        try {
            // Only the first call adds session_id to the extras; later calls keep the value
            // already there.
            curConfig.setSessionId(requestId);
            currentAdapter = AdapterLoader.createAdapter(context, curConfig, adapterListener);
        } catch (Exception e) {
            notifyError(InterstitialErrorCode.UNSPECIFIED);
        }

        if (timeoutMillis > 0) {
            // Clearing pending messages first makes the timer count from this attempt only. When
            // it fires, onTimeout ends the whole load instead of moving to the next config.
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler.sendEmptyMessageDelayed(0, timeoutMillis);
        }
    }

    boolean isLoading() {
        return loading;
    }

    private void reset() {
        currentIndex = 0;
        cancelled = false;
    }

    private void cancelTimeout() {
        timeoutHandler.removeCallbacksAndMessages(null);
        loading = false;
    }

    private void onAdapterFailed(InterstitialErrorCode errorCode) {
        if (networks.size() > currentIndex) loadNext();
        else {
            notifyError(errorCode);
            cancelTimeout();
        }
    }

    CustomEventInterstitial.LoadListener adapterListener = new CustomEventInterstitial.LoadListener() {

		@Override
		public void onAdLoaded(InterstitialAd interstitialAd) {
			cancelTimeout();
            reportSuccess();
            if (getContext() == null) {
                notifyError(InterstitialErrorCode.NULL_CONTEXT);
                return;
            }
			// A destroyed loader or a missing listener drops the loaded ad silently.
			if (cancelled || listener == null) return;
            listener.onInterstitialAdLoaded(interstitialAd);
		}

		@Override
		public void onAdFailed(InterstitialErrorCode errorCode) {
			// Failures that arrive after destroy are ignored, so no further adapters are created.
			if (cancelled) return;
			onAdapterFailed(errorCode);
		}
	};

    void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    private void onTimeout() {
        loading = false;
        notifyError(InterstitialErrorCode.NETWORK_TIMEOUT);
        // Clearing the listener stops a late adapter success from being delivered after the
        // timeout error.
        listener = null;
    }

    void destroy() {
        // The cancel result is reported only for an active load that has not already been
        // destroyed.
        if (loading && !cancelled)
            reportResult(InterstitialErrorCode.LOADER_CANCEL);
        contextRef.clear();
        cancelled = true;
        cancelTimeout();
        if (currentAdapter != null) currentAdapter.destroy();
    }

    private void notifyError(InterstitialErrorCode error) {
        if (listener != null) {
            listener.onInterstitialAdError(error);
        }
        reportResult(error);
    }

    private void reportSuccess() {
        Context context = getContext();
        if (context != null && !cancelled) {
            InterstitialEventHelper.reportUnitResult(context, trackingInfo, 1, InterstitialErrorCode.RESULT_0K);
        }
    }

    private void reportResult(InterstitialErrorCode error) {
        Context context = getContext();
        if (context != null && !cancelled) {
            InterstitialEventHelper.reportUnitResult(context, trackingInfo, 0, error);
        }
    }

    private Context getContext() {
        Context context = contextRef.get();
        // A cleared context tears the loader down through destroy before null is returned.
        if (context == null) destroy();
        return context;
    }

    class TimeoutHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            onTimeout();
        }
    }
}
