/*
 * Acts as a single listener object that relays each native-ad source event unchanged to whatever
 * listener StarkNativeEvent holds at that moment. Because the target is looked up on every call,
 * not stored, swapping or clearing the listener there takes effect on the next event with no
 * re-registration. When no listener is set, the event is dropped without error.
 */
package org.galvalor.stark.track;

import org.galvalor.stark.nativeads.CustomEventType;
import org.galvalor.stark.nativeads.NativeErrorCode;
import org.galvalor.stark.nativeads.StarkNativeEvent;

public class NativeAdSourceEventForwarder implements NativeAdSourceEventListener {

    private static NativeAdSourceEventForwarder instance = null;

    /**
     * Synchronized on the class so concurrent first calls still create only one instance; the
     * private constructor keeps all other code from making more.
     */
    public synchronized static NativeAdSourceEventForwarder getInstance() {
        if (instance == null) {
            instance = new NativeAdSourceEventForwarder();
        }
        return instance;
    }

    private NativeAdSourceEventForwarder(){
    }


    @Override
    public void onStartLoadNative(String adUnitId, CustomEventType eventType) {
        // A null listener here means nobody is listening yet, so the start event is simply not
        // forwarded.
        NativeAdSourceEventListener nativeAdSourceEventListener = StarkNativeEvent.getInstance().getNativeAdSourceEventListener();
        if (nativeAdSourceEventListener != null){
            nativeAdSourceEventListener.onStartLoadNative(adUnitId,eventType);
        }
    }

    @Override
    public void onNativeLoaded(String adUnitId, CustomEventType eventType) {
        NativeAdSourceEventListener nativeAdSourceEventListener = StarkNativeEvent.getInstance().getNativeAdSourceEventListener();
        if (nativeAdSourceEventListener != null){
            nativeAdSourceEventListener.onNativeLoaded(adUnitId,eventType);
        }
    }

    @Override
    public void onNativeFail(String adUnitId, CustomEventType eventType,
            NativeErrorCode errorCode) {
        // The error code is passed through as received; no mapping or retry happens in this relay.
        NativeAdSourceEventListener nativeAdSourceEventListener = StarkNativeEvent.getInstance().getNativeAdSourceEventListener();
        if (nativeAdSourceEventListener != null){
            nativeAdSourceEventListener.onNativeFail(adUnitId,eventType,errorCode);
        }
    }

    @Override
    public void onNativeClicked(String adUnitId, CustomEventType eventType) {
        NativeAdSourceEventListener nativeAdSourceEventListener = StarkNativeEvent.getInstance().getNativeAdSourceEventListener();
        if (nativeAdSourceEventListener != null){
            nativeAdSourceEventListener.onNativeClicked(adUnitId,eventType);
        }
    }

    @Override
    public void onNativeImpression(String adUnitId, CustomEventType eventType) {
        NativeAdSourceEventListener nativeAdSourceEventListener = StarkNativeEvent.getInstance().getNativeAdSourceEventListener();
        if (nativeAdSourceEventListener != null){
            nativeAdSourceEventListener.onNativeImpression(adUnitId,eventType);
        }
    }

    @Override
    public void onLoadedFromCache(String adUnitId, CustomEventType eventType) {
        NativeAdSourceEventListener nativeAdSourceEventListener = StarkNativeEvent.getInstance().getNativeAdSourceEventListener();
        if (nativeAdSourceEventListener != null){
            nativeAdSourceEventListener.onLoadedFromCache(adUnitId,eventType);
        }
    }
}
