/*
 * Adapts MoPub native ads to the CustomEventNative contract. loadNativeAdInternal checks the
 * request extras and starts a MopubLoader. The loader initializes MoPub, aligns MoPub consent with
 * the personalization flag, requests a static native ad and wraps the result in
 * MopubStaticNativeAd. Success, failure and timeout each report to the listener and then clear it,
 * so the caller hears one outcome. release destroys the MoPubNative object and drops any pending
 * timeout.
 */
package org.galvalor.stark.nativeads.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.RequestParameters;

import java.util.EnumSet;
import java.util.Map;

import org.galvalor.stark.bodensee.EventLogger;
import org.galvalor.stark.nativeads.CustomEventNative;
import org.galvalor.stark.nativeads.CustomEventType;
import org.galvalor.stark.nativeads.NativeErrorCode;
import org.galvalor.stark.nativeads.AdRequestParameters;

/**
 * Mopub Native
 */

public class MopubNative extends CustomEventNative {
    /**
     * The active loader; destroy releases it and nulls the reference, so a second destroy does
     * nothing.
     */
    private MopubLoadable nativeLoader = null;

    @Override
    protected CustomEventNative loadNativeAd(@NonNull Context context,
                                             @NonNull CustomEventNativeListener listener, @NonNull Map localExtras, @NonNull Map extras) {
        // The raw maps are passed on unchecked to the typed method.
        return loadNativeAdInternal(context, listener, localExtras, extras);
    }

    /**
     * Same extras contract as the other adapters: a missing key, a null parameter object or an
     * empty placementId reports NETWORK_INVALID_PARAMETER. Returns null on every path.
     */
    protected MopubNative loadNativeAdInternal(@NonNull Context context,
                                               @NonNull CustomEventNativeListener listener, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> extras) {

        if (localExtras.containsKey("request_paramters")) {
            AdRequestParameters requestParameters = (AdRequestParameters) localExtras.get("request_paramters");
            if (requestParameters != null && !TextUtils.isEmpty(requestParameters.placementId)) {
                // Unboxing casts: a missing entry throws NullPointerException and a different
                // boxed type throws ClassCastException.
                float weight = (float) localExtras.get("network_weight");
                long expireTime = (long) localExtras.get("key_native_expire_time");
                // The personalization flag is read once per request and handed to the loader,
                // which applies it to MoPub consent in load.
                boolean isPersionlizedAd = isPersonalizedAdEnable();
                nativeLoader = new MopubLoader(context, requestParameters, weight, expireTime, isPersionlizedAd, listener);
                nativeLoader.load();
            } else {
                listener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_PARAMETER);
            }
        } else {
            listener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_PARAMETER);
        }
        return null;
    }

    @Override
    protected void destroy() {
        Log.d("MopubNatiextends", "destroy");
        if (nativeLoader != null) {
            nativeLoader.release();
            nativeLoader = null;
        }
    }

    @Override
    protected boolean isSupport() {
        try {
            Class mNativeMode = Class.forName("com.mopub.nativeads.NativeAd");
            Log.d("MopubNatiextends", "Mopub Support Class" + mNativeMode);
            if (mNativeMode != null) {
                return true;
            }
        } catch (Exception e) {
            Log.e("MopubNatiextends", "MopubNative not support", e);
        }
        return false;
    }

    /**
     * Always returns true; MoPub is initialized per request in MopubLoader.load instead.
     */
    @Override
    public boolean initSdk(Context context) {
        return true;

    }


    /**
     * Lets the outer class hold the loader only through load and release.
     */
    interface MopubLoadable {
        void load();

        void release();
    }

    /**
     * Static, so all request state reaches it through the constructor.
     */
    static class MopubLoader implements MoPubNative.MoPubNativeNetworkListener, MopubLoadable {
        private Context context;
        private AdRequestParameters requestParams;
        private boolean clickTrackingEnabled;
        private boolean trackingEnabled;
        /**
         * The constructor overwrites this unconditionally with requestParams.timeout. With a value
         * of 0 or less, the posted runnable runs on the next loop pass and reports NETWORK_TIMEOUT
         * unless a result has already cleared the listener.
         */
        private long timeoutMs = 15 * 1000;
        private MoPubNative moPubNative;
        /**
         * Bound to the Looper of the thread that constructs the loader.
         */
        private Handler handler = new Handler();
        private boolean timedOut;
        private CustomEventNativeListener listener;
        private float weight;
        private long expireTime;
        private boolean personalized;

        public MopubLoader(@NonNull Context context,
                           @NonNull AdRequestParameters requestParams,
                           @NonNull float weight,
                           @NonNull long expireTime,
                           @NonNull boolean personalized,
                           @NonNull CustomEventNativeListener listener) {
            this.context = context;
            this.requestParams = requestParams;
            this.weight = weight;
            this.clickTrackingEnabled = requestParams.prepareIcon;
            this.trackingEnabled = requestParams.prepareBanner;
            this.timeoutMs = requestParams.timeout;
            this.listener = listener;
            this.expireTime = expireTime;
            this.personalized = personalized;
            // The MoPubNative object is created here with placementId as the ad unit id and this
            // loader as its listener, so it exists before load and release.
            moPubNative = new MoPubNative(this.context, requestParams.placementId, this);
        }

        @Override
        public void load() {
            Log.d("StarkMopubSingleLoader", "start load mopub ad");
            EventLogger.reportAdEvent(context, requestParams, CustomEventType.MOPUB_NATIVE.mId);
            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(requestParams.placementId).build();
            MoPub.initializeSdk(context, sdkConfiguration, new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    Log.d("StarkMopubSingleLoader", "onInitializationFinished");
                }
            });

            PersonalInfoManager personalInformationManager = MoPub.getPersonalInformationManager();
            boolean canCollectPersonalInformation = personalInformationManager.canCollectPersonalInformation();
            boolean isPersonlizedAd = personalized;
            Log.d("StarkMopubSingleLoader", "canCollectPersonalInformation = " + canCollectPersonalInformation);
            Log.d("StarkMopubSingleLoader", "isPersionlizedAd = " + isPersonlizedAd);
            // Consent changes only on a mismatch. For example, with personalized true and
            // canCollect false it grants consent; with personalized false and canCollect true it
            // revokes it; when both agree, nothing is called.
            if (canCollectPersonalInformation != isPersonlizedAd) {
                if (isPersonlizedAd) {
                    personalInformationManager.grantConsent();
                    Log.d("StarkMopubSingleLoader", "grantConsent()");
                } else {
                    personalInformationManager.revokeConsent();
                    Log.d("StarkMopubSingleLoader", "revokeConsent()");
                }
            }

            Log.d("StarkMopubSingleLoader", "after set canCollectPersonalInformation = " + personalInformationManager.canCollectPersonalInformation());

            final MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(null);
            moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
            EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                    RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.TEXT,
                    RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                    RequestParameters.NativeAdAsset.MAIN_IMAGE,
                    RequestParameters.NativeAdAsset.ICON_IMAGE,
                    RequestParameters.NativeAdAsset.STAR_RATING);
            RequestParameters build = new RequestParameters.Builder().desiredAssets(desiredAssets).build();
            moPubNative.makeRequest(build);
            startTimeout();
        }

        private void startTimeout() {
            Log.d("StarkMopubSingleLoader", "timeout Duration = " + timeoutMs);
            // Clearing all pending messages first keeps at most one timeout queued on this
            // handler.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onTimeout();
                }
            }, timeoutMs);
        }

        /**
         * After this, timedOut makes onNativeLoad and onNativeFail return, and clearing the
         * listener blocks any second report.
         */
        private void onTimeout() {
            Log.d("StarkMopubSingleLoader", "onTimeout");
            timedOut = true;
            if (listener != null) {
                listener.onNativeAdFailed(NativeErrorCode.NETWORK_TIMEOUT);
                listener = null;
            }
        }

        @Override
        public void release() {
            if (moPubNative != null) {
                moPubNative.destroy();
                moPubNative = null;
            }
            listener = null;
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void onNativeLoad(NativeAd nativeAd) {
            Log.d("StarkMopubSingleLoaderListener", "onNativeLoad: " + weight);
            if (timedOut) {
                return;
            }

            if (listener == null) {
                return;
            }
            if (nativeAd == null) {
                onNativeFail(org.galvalor.stark.nativeads.NativeErrorCode.UNSPECIFIED);
                return;
            }
            MopubStaticNativeAd mopubStaticNativeAd = new MopubStaticNativeAd(context, nativeAd, trackingEnabled, clickTrackingEnabled,
                    requestParams, CustomEventType.MOPUB_NATIVE);
            NativeErrorCode errorCode = mopubStaticNativeAd.getErrorType();
            if (errorCode == null) {
                handler.removeCallbacksAndMessages(null);
                mopubStaticNativeAd.setWeight(weight);
                mopubStaticNativeAd.setExpireTime(expireTime);
                listener.onNativeAdLoaded(java.util.Collections.singletonList(mopubStaticNativeAd));
                listener = null;
            } else {
                nativeAd.destroy();
                listener.onNativeAdFailed(errorCode);
                listener = null;
            }
        }

        @Override
        public void onNativeFail(org.galvalor.stark.nativeads.NativeErrorCode nativeErrorCode) {
            Log.d("StarkMopubSingleLoaderListener", "onNativeError ===> " + nativeErrorCode);
            if (timedOut) {
                return;
            }
            if (listener == null) {
                return;
            }
            listener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
            listener = null;
        }
    }
}
