/*
 * Contract for an adapter that loads native ads from one ad source and reports the outcome through
 * CustomEventNativeListener, either a list of loaded ads or an error code.
 */
package org.galvalor.stark.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.List;
import java.util.Map;

import org.galvalor.stark.support.adbase.StarkAdSupport;

public abstract class CustomEventNative {

    /**
     * The ads arrive through the listener callbacks rather than as the return value, which is a
     * CustomEventNative.
     */
    protected abstract CustomEventNative loadNativeAd(@NonNull Context context, @NonNull CustomEventNativeListener customEventNativeListener,
                                                      @NonNull Map<String, Object> localExtras, @NonNull final Map<String, String> serverExtras);

    protected abstract void destroy();

    /**
     * Default reports false; adapters needing SDK setup override it.
     */
    public boolean initSdk(Context context) {
        return false;
    }

    protected abstract boolean isSupport();

    public interface CustomEventNativeListener {
        /**
         * Invoked once native ad data has been successfully loaded.
         *
         * @param nativeAd native ad
         */
        void onNativeAdLoaded(final List<? extends BaseNativeAd> nativeAd);

        /**
         * Invoked if an ad failed to load.
         */
        void onNativeAdFailed(final NativeErrorCode errorCode);

    }

    /**
     * Reads the process-wide setting from StarkAdSupport on every call, so changes there apply to
     * later requests.
     */
    public boolean isPersonalizedAdEnable() {
        return StarkAdSupport.isPersonalizedAdEnable();
    }
}
