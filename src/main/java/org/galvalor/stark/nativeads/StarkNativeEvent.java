/*
 * Holds process-wide hooks for native ad events: a lazily created singleton keeps two optional
 * listeners, and a static flag sits apart from the instance. onEvent forwards to the registered
 * NativeEventListener and silently drops the event when none is set.
 */
package org.galvalor.stark.nativeads;

import org.galvalor.stark.track.NativeAdSourceEventListener;

public class StarkNativeEvent {
    public static final int EVENT_FACEBOOK_CLICK = 1;

    private static StarkNativeEvent instance;
    private NativeEventListener mEventListener;
    private NativeAdSourceEventListener mNativeAdSourceEventListener;

    /**
     * Static and true until setInstalledFacebook changes it; it can be read without creating the
     * singleton.
     */
    private static boolean isInstalledFbApp = true;

    /**
     * Synchronized so that two concurrent first calls cannot each create an instance.
     */
    public synchronized static StarkNativeEvent getInstance() {
        if (instance == null) {
            instance = new StarkNativeEvent();
        }
        return instance;
    }

    private StarkNativeEvent() {

    }

    public static void setInstalledFacebook(boolean isInstalledFacebook) {
        StarkNativeEvent.isInstalledFbApp = isInstalledFacebook;
    }

    public static boolean isInstalledFbApp() {
        return StarkNativeEvent.isInstalledFbApp;
    }

    /**
     * Only one listener is kept. A later call replaces the earlier one, and null turns forwarding
     * off.
     */
    public void setEventListener(NativeEventListener eventListener) {
        this.mEventListener = eventListener;
    }

    public void setNativeAdSourceEventListener(NativeAdSourceEventListener nativeAdSourceEventListener) {
        this.mNativeAdSourceEventListener = nativeAdSourceEventListener;
    }

    public NativeAdSourceEventListener getNativeAdSourceEventListener() {
        return this.mNativeAdSourceEventListener;
    }

    public void onEvent(int event, String placementId, CustomEventType eventType, Object data) {
        if (mEventListener != null) {
            mEventListener.onNativeEvent(event, placementId, eventType, data);
        }
    }

    public interface NativeEventListener {
        void onNativeEvent(int event, String placementId, CustomEventType eventType, Object data);
    }
}
