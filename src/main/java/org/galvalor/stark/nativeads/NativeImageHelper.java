/*
 * Loads ad images into ImageViews and pre-caches batches of image URLs, all through
 * NativeImageLoader. The batch methods start one load per URL and combine the callbacks with a
 * shared counter and failure flag, so the listener hears either the full list of images or a
 * single IMAGE_DOWNLOAD_FAILURE. The ImageView methods check their arguments without throwing,
 * show a fallback drawable when there is nothing to load, and pass the view's application context
 * to the loader.
 */
package org.galvalor.stark.nativeads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.galvalor.stark.common.Preconditions;
import org.galvalor.stark.image.NativeImageLoader;

/**
 * The class to help load the image into {@code ImageView} and preCache the images.
 */
public class NativeImageHelper {
    private static final String TAG = "NativeImageHelper";
    private static final boolean DEBUG = true;
    /**
     * Bound to the main looper when the class loads, so posting through it from any thread runs
     * the work on the main thread.
     */
    private static Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Per-view result for loadImageViewWithCallback and the five-argument loadImagesFileView. The
     * early returns on null arguments never invoke it.
     */
    public interface ImageCallback {
        public void onSuccess();

        public void onFailed(Exception e, String errString);
    }


    /**
     * The same two callbacks as ImageBridgeListener, used by preDownloadImages.
     */
    public interface ImageGlideListener {

        void onImagesCached(ArrayList<NativeImage> imagesCached);

        void onImagesFailedToCache(NativeErrorCode errorCode);
    }

    /**
     * Cache the images in {@code imageUrls} first, and execute the
     * {@code ImageBridgeListener#onImagesCached(ArrayList)} when all images are cached.
     * Loading is done on the main thread when the caller runs on another looper thread.
     *
     * @param context   the context used to load the images.
     * @param imageUrls image urls to cache.
     * @param listener  the callback.
     */
    public static void preCacheImages(@NonNull final Context context, @NonNull final List<String> imageUrls, @NonNull final NativeImageBridge.ImageBridgeListener listener) {
        // There are three cases. A thread with no looper (a plain worker) runs the load right
        // here. A looper other than the main one posts the load to the main thread. The main
        // thread itself runs it directly.
        if (Looper.myLooper() != null) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        preloadImage(context, imageUrls, listener);
                    }
                });
            } else {
                preloadImage(context, imageUrls, listener);
            }

        } else {
            preloadImage(context, imageUrls, listener);
        }
    }

    private static void preloadImage(@NonNull final Context context, @NonNull final List<String> imageUrls, @NonNull final NativeImageBridge.ImageBridgeListener listener) {
        final AtomicInteger imageCounter;
        // The counter starts at the URL count and drops once per callback. The success listener
        // fires only on the callback that takes it to zero with no failure recorded. With an empty
        // list the loop never runs and neither listener method is called.
        imageCounter = new AtomicInteger(imageUrls.size());
        final AtomicBoolean hasFailed = new AtomicBoolean(false);
        final ArrayList<NativeImage> images = new ArrayList<>();
        for (final String imageUrl : imageUrls) {
            // An empty URL stops the loop, but loads already started for earlier URLs still
            // complete. Because hasFailed is already set, their failures stay silent and no
            // success is reported.
            if (TextUtils.isEmpty(imageUrl)) {
                hasFailed.set(true);
                listener.onImagesFailedToCache(NativeErrorCode.IMAGE_DOWNLOAD_FAILURE);
                return;
            }
            NativeImageLoader.loadNativeImage(context, imageUrl, new NativeImageLoader.LoadCallback() {
                @Override
                public void onLoaded(NativeImage image) {
                    if (image != null) {
                        images.add(image);
                        // Example with three URLs where the second fails: the first success takes
                        // the counter from 3 to 2, the failure takes it from 2 to 1 and reports
                        // the error, and the last success takes it from 1 to 0, but hasFailed
                        // blocks onImagesCached.
                        if (imageCounter.decrementAndGet() == 0 &&
                                !hasFailed.get()) {
                            listener.onImagesCached(images);
                        }
                    }
                }

                @Override
                public void onFailed(Exception ex, String imageUrl) {
                    // getAndSet lets only the first failure call the listener. The counter still
                    // drops, so it stays in step with the callbacks.
                    boolean ever = hasFailed.getAndSet(true);
                    imageCounter.decrementAndGet();
                    if (!ever) {
                        listener.onImagesFailedToCache(NativeErrorCode.IMAGE_DOWNLOAD_FAILURE);
                    }
                }
            });
        }
    }

    /**
     * Unlike loadImageView, a null URL clears the image to null instead of showing a default
     * drawable. The callback is passed on to NativeImageLoader.
     */
    public static void loadImageViewWithCallback(@Nullable final String imageUrl, @Nullable final ImageView imageView, @Nullable final ImageCallback callback) {
        if (!Preconditions.NoThrow.checkNotNull(imageView, "Cannot load image into null ImageView")) {
            return;
        }

        if (!Preconditions.NoThrow.checkNotNull(imageUrl, "Cannot load image with null url")) {
            imageView.setImageDrawable(null);
            return;
        }

        NativeImageLoader.displayImage(imageView.getContext().getApplicationContext(), imageUrl, imageView, null, callback);
        return;
    }

    public static void loadImageViewWithCallback(@Nullable final String imageUrl, @Nullable final ImageView imageView, Drawable defultDrawable, @Nullable final ImageCallback callback) {
        if (!Preconditions.NoThrow.checkNotNull(imageView, "Cannot load image into null ImageView")) {
            return;
        }

        if (!Preconditions.NoThrow.checkNotNull(imageUrl, "Cannot load image with null url")) {
            imageView.setImageDrawable(null);
            return;
        }

        NativeImageLoader.displayImage(imageView.getContext().getApplicationContext(), imageUrl, imageView, defultDrawable, callback);
    }


    public static void loadImageView(@Nullable final String imageUrl, @Nullable final ImageView imageView) {
        loadImageView(imageUrl, imageView, null);
    }


    /**
     * With a null URL the default drawable is shown at once; otherwise the drawable is passed to
     * the loader with the URL and no callback.
     */
    public static void loadImageView(@Nullable final String imageUrl, @Nullable final ImageView imageView, Drawable defultDrawable) {
        if (!Preconditions.NoThrow.checkNotNull(imageView, "Cannot load image into null ImageView")) {
            return;
        }

        if (!Preconditions.NoThrow.checkNotNull(imageUrl, "Cannot load image with null url")) {
            imageView.setImageDrawable(defultDrawable);
            return;
        }

        NativeImageLoader.displayImage(imageView.getContext().getApplicationContext(), imageUrl, imageView, defultDrawable, null);
        return;
    }

    public static void loadImageView(@Nullable final NativeImage nativeImage, @Nullable final ImageView imageView) {
        loadImageView(nativeImage, imageView, null);
    }

    /**
     * Prefers a drawable the NativeImage already holds, which skips any load. Only when it has
     * none does the method fall back to the image's URL through the String overload.
     */
    public static void loadImageView(@Nullable final NativeImage nativeImage, @Nullable final ImageView imageView, Drawable defultDrawable) {
        if (!Preconditions.NoThrow.checkNotNull(imageView, "Cannot load image into null ImageView")) {
            return;
        }
        if (!Preconditions.NoThrow.checkNotNull(nativeImage, "Cannot load image with null")) {
            imageView.setImageDrawable(defultDrawable);
            return;
        }
        Drawable drawable = nativeImage.getDrawable();
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        } else {
            String url = nativeImage.getUrl();
            // A NativeImage with neither a drawable nor a URL shows the default drawable.
            if (!Preconditions.NoThrow.checkNotNull(nativeImage.getUrl(), "Cannot load image with null url")) {
                imageView.setImageDrawable(defultDrawable);
                return;
            }
            // DEBUG is a constant true, so the URL is logged on every call that reaches this
            // point.
            if (DEBUG) {
                Log.i(TAG, "[loadImageView]--------------url = " + url);
            }
            loadImageView(url, imageView, defultDrawable);

        }
    }


    /**
     * This method can be use in adater for prepare image.
     */
    public static void preDownloadImages(@NonNull final Context context, @NonNull final List<String> imageUrls, @NonNull final ImageGlideListener listener) {

        // Uses the same counting scheme as preloadImage, but loads through
        // NativeImageLoader.preloadImage on the calling thread with no switch to the main looper,
        // and reports through ImageGlideListener.
        final AtomicInteger imageCounter;
        imageCounter = new AtomicInteger(imageUrls.size());
        final AtomicBoolean hasFailed = new AtomicBoolean(false);
        final ArrayList<NativeImage> images = new ArrayList<>();

        for (final String imageUrl : imageUrls) {
            if (TextUtils.isEmpty(imageUrl)) {
                hasFailed.set(true);
                listener.onImagesFailedToCache(NativeErrorCode.IMAGE_DOWNLOAD_FAILURE);
                return;
            }

            NativeImageLoader.preloadImage(context, imageUrl, new NativeImageLoader.LoadCallback() {
                @Override
                public void onLoaded(NativeImage nativeImage) {
                    if (nativeImage != null) {
                        images.add(nativeImage);
                        if (imageCounter.decrementAndGet() == 0 &&
                                !hasFailed.get()) {
                            listener.onImagesCached(images);
                        }
                    }
                }

                @Override
                public void onFailed(Exception ex, String imageUrl) {
                    boolean ever = hasFailed.getAndSet(true);
                    imageCounter.decrementAndGet();
                    if (!ever) {
                        listener.onImagesFailedToCache(NativeErrorCode.IMAGE_DOWNLOAD_FAILURE);
                    }
                }
            });
        }
    }

    /**
     * Each loadImagesFileView overload repeats the null checks and passes null for the arguments
     * it lacks, ending in the five-argument form. Only that form calls displayImageWithSource,
     * which also takes an error drawable and a callback.
     */
    public static void loadImagesFileView(String imageUrl, ImageView imageView) {
        if (!Preconditions.NoThrow.checkNotNull(imageView, "Cannot load image into null ImageView")) {
            return;
        }
        loadImagesFileView(imageUrl, imageView, null);
    }

    public static void loadImagesFileView(String imageUrl, ImageView imageView, final Drawable defaultDrawable) {
        if (!Preconditions.NoThrow.checkNotNull(imageView, "Cannot load image into null ImageView")) {
            return;
        }

        if (!Preconditions.NoThrow.checkNotNull(imageUrl, "Cannot load image with null url")) {
            imageView.setImageDrawable(defaultDrawable);
            return;
        }
        loadImagesFileView(imageUrl, imageView, defaultDrawable, null);
    }

    public static void loadImagesFileView(String imageUrl, final ImageView imageView, final Drawable defaultDrawable, final Drawable errorDrawable) {

        if (!Preconditions.NoThrow.checkNotNull(imageView, "Cannot load image into null ImageView")) {
            return;
        }

        if (!Preconditions.NoThrow.checkNotNull(imageUrl, "Cannot load image with null url")) {
            imageView.setImageDrawable(defaultDrawable);
            return;
        }

        loadImagesFileView(imageUrl, imageView, defaultDrawable, errorDrawable, null);
    }


    /**
     * A null URL shows the default drawable and returns without calling the callback.
     */
    public static void loadImagesFileView(String imageUrl, final ImageView imageView, final Drawable defaultDrawable, final Drawable errorDrawable, final ImageCallback callback) {

        if (!Preconditions.NoThrow.checkNotNull(imageView, "Cannot load image into null ImageView")) {
            return;
        }

        if (!Preconditions.NoThrow.checkNotNull(imageUrl, "Cannot load image with null url")) {
            imageView.setImageDrawable(defaultDrawable);
            return;
        }

        NativeImageLoader.displayImageWithSource(imageView.getContext().getApplicationContext(), imageUrl, imageView, defaultDrawable, errorDrawable, callback);
    }

    /**
     * No null checks here; context, id and view go straight to
     * NativeImageLoader.displayResourceImage.
     */
    public static void loadImagesResourceView(Context context, Integer imageId, ImageView imageView) {
        NativeImageLoader.displayResourceImage(context,imageId,imageView);
    }

}
