package org.galvalor.stark.track;

import org.galvalor.stark.nativeads.CustomEventType;
import org.galvalor.stark.nativeads.NativeErrorCode;

/**
 * Hears each native ad source's load, fill, failure, click and impression, by unit id and source.
 */
public interface NativeAdSourceEventListener {
    void onStartLoadNative(String adUnitId, CustomEventType eventType);

    void onNativeLoaded(String adUnitId, CustomEventType eventType);

    void onNativeFail(String adUnitId, CustomEventType eventType, NativeErrorCode errorCode);

    void onNativeClicked(String adUnitId, CustomEventType eventType);

    void onNativeImpression(String adUnitId, CustomEventType eventType);

    void onLoadedFromCache(String adUnitId, CustomEventType eventType);
}
