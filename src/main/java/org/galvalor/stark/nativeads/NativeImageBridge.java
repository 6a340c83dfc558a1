/*
 * Public entry point for pre-caching ad images, with the listener that receives either the cached
 * images or one error code.
 */
package org.galvalor.stark.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * The class to preCache the images.
 */
public class NativeImageBridge {

    public interface ImageBridgeListener {

        void onImagesCached(ArrayList<NativeImage> imagesCached);

        void onImagesFailedToCache(NativeErrorCode errorCode);
    }

    /**
     * Forwards unchanged to NativeImageHelper.preCacheImages, which picks the thread.
     */
    public static void preCacheImages(@NonNull final Context context, @NonNull final List<String> imageUrls, @NonNull final ImageBridgeListener listener) {
        NativeImageHelper.preCacheImages(context, imageUrls, listener);
    }
}
