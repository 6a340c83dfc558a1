// Stand-in for Unity Ads: initialize readies the game's placements on the main looper after a short latency and
// tells the listener that each is ready; show plays start then a completed finish to the one global listener.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
    public static final long LATENCY_MILLIS = 100;
    /** The stand-in game's placements: a video and a rewarded video. */
    private static final String[] PLACEMENTS = {"video", "rewardedVideo"};
    private static IUnityAdsListener listener;
    private static String gameId;
    private static boolean ready;

    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    public enum PlacementState {
        READY,
        NOT_AVAILABLE,
        DISABLED,
        WAITING,
        NO_FILL
    }

    public enum UnityAdsError {
        NOT_INITIALIZED,
        INITIALIZE_FAILED,
        INVALID_ARGUMENT,
        VIDEO_PLAYER_ERROR,
        INIT_SANITY_CHECK_FAIL,
        AD_BLOCKER_DETECTED,
        FILE_IO_ERROR,
        DEVICE_ID_ERROR,
        SHOW_ERROR,
        INTERNAL_ERROR
    }

    public static void setListener(IUnityAdsListener listener) {
        UnityAds.listener = listener;
    }

    public static boolean isInitialized() {
        return gameId != null;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void initialize(Activity activity, final String gameId, final IUnityAdsListener initListener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gameId == null || gameId.isEmpty()) {
                    if (listener != null) listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "no game id");
                    return;
                }
                UnityAds.gameId = gameId;
                ready = true;
                for (String placementId : PLACEMENTS) {
                    if (listener != null) listener.onUnityAdsReady(placementId);
                }
            }
        }, LATENCY_MILLIS);
    }

    public static void show(Activity activity, String placementId) {
        if (!ready || listener == null) return;
        listener.onUnityAdsStart(placementId);
        listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
    }
}
