/*
 * Requests one native ad for a unit by trying its configured ad networks one after another.
 * handleClick logs the loader parameters and fails early when a network check is required and the
 * device is offline. It serves a cached ad when NativeAdCache has one. Otherwise loadNextNetwork
 * and onLoadFailed walk nativeNetworks from index 0 until a network returns a non-duplicate ad or
 * the list runs out. The flags mIsLoading and mIsCancelled and the index mLoopIndex are shared
 * with the asynchronous dispatcher callbacks. trackImpression acts as cancel, after which late ads
 * are cached rather than delivered, and results go out as AdLoaderEvent records through
 * reportResult.
 */
package org.galvalor.stark.nativeads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.galvalor.stark.duplicate.DuplicateAdFilter;
import org.galvalor.stark.bodensee.EventLogger;
import org.galvalor.stark.bodensee.ReportQueue;
import org.galvalor.stark.bodensee.report.AdLoaderEvent;
import org.galvalor.stark.common.Preconditions;
import org.galvalor.stark.common.util.Utils;
import org.galvalor.stark.nativeads.Listener.NativeAdListener;
import org.galvalor.stark.nativeads.cache.NativeAdCache;
import org.galvalor.stark.track.NativeAdSourceEventForwarder;

/**
 * 同一时间只能获取一个广告位的广告。
 */
class SerialSingleNativeAdLoader extends NativeAdAdapter {
    private static final String TAG = "SerialSingleNativeAdLoader";
    private Context context;
    private AdLoaderParameters adLoaderParameters;
    private String unitId;
    /**
     * Tried strictly in list order; an empty list makes handleClick fail at once with
     * NETWORK_INVALID_PARAMETER.
     */
    private List<NativeBundle> nativeNetworks;
    /**
     * Set when the first network is requested and cleared on success, final failure or cancel; it
     * backs isValid and stops handleClick from starting a second walk.
     */
    private boolean mIsLoading;
    /**
     * Index of the next network to try, post-incremented in loadNextNetwork: after network 0 is
     * requested it reads 1.
     */
    private int mLoopIndex;

    private boolean mIsCancelled;   //广告已经被显示，标志用户不再需要广告返回。

    public SerialSingleNativeAdLoader(final Context context, final AdLoaderParameters loaderParameters) {
        Preconditions.checkNotNull(context, "Context may not be null.");
        // Keeps the application context rather than the caller's, so the loader does not hold on
        // to the caller.
        this.context = context.getApplicationContext();
        this.adLoaderParameters = loaderParameters;
        unitId = loaderParameters.getUnitId();
        nativeNetworks = loaderParameters.getNativeNetworks();
        // A fresh random session id per loader is written into the shared parameters and later
        // copied into every request built by loadNextNetwork.
        adLoaderParameters.setSessionId(UUID.randomUUID().toString());
    }

    @Override
    public void handleClick() {
        // Logged before any check, so offline calls and cache hits are recorded too.
        EventLogger.reportLoaderParams(context, adLoaderParameters);
        // The offline failure leaves mIsLoading untouched and is reported with an UNKNOWN event
        // type because no network was picked.
        if (Utils.shouldCheckNetworkBeforeRequestAd() && !Utils.isNetworkConnected(context)) {
            if (listener != null) {
                listener.onNativeFail(NativeErrorCode.CONNECTION_ERROR);
            }
            NativeAdSourceEventForwarder.getInstance().onNativeFail(unitId, CustomEventType.UNKNOWN, NativeErrorCode.CONNECTION_ERROR);
            reportFailure(NativeErrorCode.CONNECTION_ERROR);
            return;
        }

        // 先查询缓存
        NativeAd availableAd = NativeAdCache.getInstance().pollAd(unitId);
        // A cache hit is delivered immediately and no network request is made.
        if (availableAd != null) {
            Log.d(TAG, "got native ad from cache");
            if (listener != null) {
                listener.onNativeLoad(availableAd);
            }
            NativeAdSourceEventForwarder.getInstance().onLoadedFromCache(unitId, availableAd.getCustomEventType());
            // report cached success
            reportCachedSuccess();
        } else {
            Log.d(TAG, "mIsLoading = " + mIsLoading);
            // A call while a walk is running does nothing; that walk's result still goes to
            // whatever listener is current when it finishes.
            if (!mIsLoading) {
                // Resetting mIsCancelled lets a cancelled loader be started again from the first
                // network.
                resetLoopState();

                if (nativeNetworks.size() > 0) {
                    // 未在加载中，需要通过加载器来发起广告的请求。
                    mIsLoading = true;
                    // 加载第一条
                    loadNextNetwork();
                } else {
                    if (listener != null) {
                        listener.onNativeFail(NativeErrorCode.NETWORK_INVALID_PARAMETER);
                    }
                    NativeAdSourceEventForwarder.getInstance().onNativeFail(unitId, CustomEventType.UNKNOWN, NativeErrorCode.NETWORK_INVALID_PARAMETER);
                    reportFailure(NativeErrorCode.NETWORK_INVALID_PARAMETER);
                }
            }
        }
    }

    @Override
    public boolean isValid() {
        return mIsLoading;
    }

    private void resetLoopState() {
        mLoopIndex = 0;
        mIsCancelled = false;
    }

    private void resetLoadingFlag() {
        mIsLoading = false;
    }

    /**
     * 加载下一个广告。
     */
    private void loadNextNetwork() {
        final Context context = getContext();
        if (context == null) {
            if (listener != null) {
                listener.onNativeFail(NativeErrorCode.NULL_CONTEXT);
                reportFailure(NativeErrorCode.NULL_CONTEXT);
            }
            resetLoadingFlag();
            return;
        }

        // Example with 3 networks: the third call uses index 2 and leaves mLoopIndex at 3, so
        // onLoadFailed sees 3 > 3 as false and ends the walk.
        final NativeBundle nativeBundle = nativeNetworks.get(mLoopIndex++);
        Log.i(TAG, "[loadNativeAd] mLoopIndex = "+ (mLoopIndex - 1) +" CustomEventType = " + nativeBundle.getType());
        Map<String, Object> extras = nativeBundle.getExtras();
        AdRequestParameters parameters = new AdRequestParameters();
        // The placement id is copied only when the bundle provides one; otherwise the field keeps
        // its default.
        if (extras.containsKey("placement_id")) {
            parameters.placementId = (String) extras.get("placement_id");
        }
        parameters.gender = adLoaderParameters.getNativeAdOptions().getGender();
        parameters.containerType = adLoaderParameters.getNativeAdOptions().getNativeAdContainerType();
        parameters.timeout = nativeBundle.getTimeout();
        parameters.bestWaitingTime = adLoaderParameters.getNativeAdOptions().getBestWaitingTime();
        parameters.prepareBanner = adLoaderParameters.getNativeAdOptions().shouldPrepareBanner();
        parameters.clickDelayTimeMap = adLoaderParameters.getNativeAdOptions().getAdClickDelayTimeMap();
        parameters.prepareIcon = adLoaderParameters.getNativeAdOptions().shouldPrepareIcon();
        parameters.unitId = adLoaderParameters.getUnitId();
        parameters.supportMediaView = adLoaderParameters.getNativeAdOptions().isSupMediaView();
        parameters.muted = adLoaderParameters.getNativeAdOptions().isMuted();
        // Each request asks the network for a single ad.
        parameters.adCount = 1;
        parameters.adType = 1;
        parameters.clickScale = adLoaderParameters.getNativeAdOptions().getFacebookAdClickViewScale();
        if (!TextUtils.isEmpty(adLoaderParameters.getSessionId())) {
            parameters.sessionId = adLoaderParameters.getSessionId();
        }
        parameters.requestType = 0;
        // The request parameters and category options reach the network adapter through the
        // bundle's extras map, under the keys spelled here.
        extras.put("request_paramters", parameters);
        extras.put("union_recommend_category_id", adLoaderParameters.getNativeAdOptions().getCategoryId());
        extras.put("union_recommend_force_match_category", adLoaderParameters.getNativeAdOptions().isForceMatchCategory());
        NativeAdSourceEventForwarder.getInstance().onStartLoadNative(unitId, nativeBundle.getType());
        // The callbacks run later and read mIsCancelled and the listener as they are at that
        // moment, not as they were when the request was sent.
        NativeDispatcher.loadNativeAd(context, nativeBundle, new CustomEventNative.CustomEventNativeListener() {
            @Override
            public void onNativeAdLoaded(List<? extends BaseNativeAd> list) {
                Log.d(TAG, "onNativeLoaded");

                final Context context = getContext();
                if (context == null) {
                    resetLoadingFlag();
                    if (listener != null) {
                        listener.onNativeFail(NativeErrorCode.NULL_CONTEXT);
                    }
                    reportFailure(NativeErrorCode.NULL_CONTEXT);
                } else if (!mIsCancelled) {
                    // 广告尚未被显示，则通过 listener 回传广告。
                    if (list != null && list.size() > 0) {
                        // Only the first ad of the returned list is used.
                        BaseNativeAd adData = list.get(0);

                        //Wrapper the original ad to a stark ad.
                        final NativeAd nativeAd = new NativeAd(context, unitId, adData);
                        NativeAdSourceEventForwarder.getInstance().onNativeLoaded(unitId, nativeAd.getCustomEventType());
                        //广告去重逻辑
                        NativeAd duplicateAd = DuplicateAdFilter.getInstance().checkReturnAdForNetwork(nativeAd, nativeBundle);
                        if (duplicateAd != null) {
                            // A fresh network success is reported the same way as a cache hit: one
                            // request, one fill.
                            reportCachedSuccess();
                            if (listener != null) {
                                listener.onNativeLoad(nativeAd);
                            } else {
                                // With no listener attached, the ad is cached so that the next
                                // handleClick can serve it from the cache.
                                NativeAdCache.getInstance().addAd(unitId, nativeAd);
                            }
                            // 成功返回一条广告，广播器不再继续了。清除广播标志位
                            resetLoadingFlag();
                        } else {
                            onLoadFailed(NativeErrorCode.DUPLICATE_AD);
                        }
                    } else {
                        // An empty or null list is treated like a network error: the next network
                        // is tried if one is left.
                        onLoadFailed(NativeErrorCode.NETWORK_RETURN_NULL_RESULT);
                    }
                } else {
                    if (list != null && list.size() > 0) {
                        // 广告已经被显示，则将广告加入缓存。
                        Log.d(TAG, "add to cache");

                        // After a cancel, the first ad is cached for a later handleClick; no
                        // result is reported and mIsLoading is already false.
                        BaseNativeAd adData = list.get(0);
                        NativeAd nativeAd = new NativeAd(context, unitId, adData);
                        NativeAdCache.getInstance().addAd(unitId, nativeAd);
                    }
                }
            }

            @Override
            public void onNativeAdFailed(NativeErrorCode errorCode) {
                Log.d(TAG, "[onNativeAdFailed] errorCode = " + errorCode);
                NativeAdSourceEventForwarder.getInstance().onNativeFail(unitId, nativeBundle.getType(), errorCode);
                // After a cancel, failures only reach the event forwarder and no further network
                // is tried.
                if (!mIsCancelled) {
                    onLoadFailed(errorCode);
                }
            }
        });
    }

    private void onLoadFailed(NativeErrorCode errorCode) {
        // A final failure reports only the last network's error code, not those of earlier
        // networks.
        if (nativeNetworks.size() > mLoopIndex) {
            // 继续加载下一个广告。
            loadNextNetwork();
        } else {
            if (listener != null) {
                listener.onNativeFail(errorCode);
            }
            reportFailure(errorCode);

            // 无广告回传，清除广播标志位
            resetLoadingFlag();
        }
    }

    @Override
    public void setListener(final NativeAdListener listener) {
        this.listener = listener;
    }

    private Context getContext() {
        return context;
    }

    private void reportCachedSuccess() {
        // Cancelled loaders report nothing, which keeps a cancel from being followed by a second
        // outcome record.
        if (getContext() != null && !mIsCancelled) {
            reportResult(1, 1, NativeErrorCode.RESULT_0K);
        }
    }

    private void reportFailure(NativeErrorCode errorCode) {
        // 如果在这个时候取消，表示监听者已经死亡，没必要回传广告，
        // 因为已经漏回传监听者已死，没有将这个广告的加载流程做完整。
        if (getContext() != null && !mIsCancelled) {
            reportResult(1, 0, errorCode);
        }
    }

    @Override
    public void trackImpression() {
        // This report must come before mIsCancelled is set, because reportFailure stays silent
        // once the flag is true.
        if (mIsLoading && !mIsCancelled) {
            reportFailure(NativeErrorCode.LOADER_CANCEL);
        }
        mIsCancelled = true;
        resetLoadingFlag();
        listener = null;
    }

    private void reportResult(int requestNum, int fillCount, NativeErrorCode resultCode) {
        if (context == null) {
            return;
        }
        // Every caller passes requestNum 1; fillCount is 1 for success and 0 for failure.
        ReportQueue.add(context,
                new AdLoaderEvent()
                        .withParams(adLoaderParameters)
                        .withRequestNum(requestNum)
                        .withFillCount(fillCount)
                        .withResultCode(resultCode));
    }
}
