/*
 * Turns a NativeBundle into a running custom event. It checks DuplicateAdFilter for the bundle's
 * unit, creates the class named by the bundle's type through AdSourceFactory, and starts its load
 * with the bundle's extras. Each failure path calls onNativeAdFailed with NATIVE_ADAPTER_NOT_FOUND
 * synchronously and returns null, so callers must expect callbacks before this method returns.
 */
package org.galvalor.stark.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import org.galvalor.stark.duplicate.DuplicateAdFilter;
import org.galvalor.stark.nativeads.factory.AdSourceFactory;

public class NativeDispatcher {

    public static CustomEventNative loadNativeAd(@NonNull final Context context,
                                                 @NonNull final NativeBundle bundle,
                                                 @NonNull CustomEventNative.CustomEventNativeListener listener) {
        Log.d("Stark.NativeDispatcher", "loadNativeAd");
        final CustomEventNative customEventNative;
        // With a null bundle or type, this empty name is what gets passed to the factory.
        String className = "";
        if (bundle != null && bundle.getType() != null) {
            Object unitId = bundle.getExtras().get("ad_unit_id");
            // The duplicate check applies only when the extras carry an ad unit id, and that value
            // must be a String.
            if (unitId != null) {
                if (!DuplicateAdFilter.getInstance().checkLoad((String) unitId, bundle)) {
                    listener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_NOT_FOUND);
                    return null;
                }
            }
            className = bundle.getType().mClassName;
            Log.i("Stark.NativeDispatcher", "Custom Native ClassName = " + className);
        }
        try {
            customEventNative = AdSourceFactory.createCustomEvent(className);
        } catch (Exception e) {
            Log.e("Stark.NativeDispatcher", "Failed to load Custom Event Native class: " + className, e);
            listener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_NOT_FOUND);
            return null;
        }
        // Exceptions thrown synchronously by isSupport or loadNativeAd are turned into a failure
        // callback.
        try {
            if (customEventNative == null || !customEventNative.isSupport()) {
                listener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_NOT_FOUND);
            } else {
                // The listener goes directly to the custom event, which reports success or failure
                // to it.
                return customEventNative.loadNativeAd(context, listener, bundle.getExtras(), null);
            }
        } catch (Exception e) {
            Log.e("Stark.NativeDispatcher", "Loading custom event native threw an error.", e);
            listener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_NOT_FOUND);
        }
        return null;
    }

}
