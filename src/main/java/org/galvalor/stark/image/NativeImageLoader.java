/*
 * Wraps Glide image requests for native ad assets and reports the outcome through optional
 * callbacks. loadNativeImage delivers the bitmap, wrapped with its url in a NativeImage.
 * preloadImage reports only the url, with a null drawable. displayImage and displayImageWithSource
 * draw into an ImageView and then notify a NativeImageHelper.ImageCallback. On each target,
 * success and failure arrive through the two overloads of a, and a null callback just skips
 * notification.
 */
package org.galvalor.stark.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.g.a.c_2;
import com.bumptech.glide.g.b.h_2;
import com.bumptech.glide.g_2;
import com.bumptech.glide.load.b.b_2;

import java.io.File;
import java.lang.ref.WeakReference;

import org.galvalor.stark.nativeads.NativeImage;
import org.galvalor.stark.nativeads.NativeImageHelper;

public class NativeImageLoader {

    /**
     * onFailed receives the url that was requested, so one callback instance can tell apart
     * several requests.
     */
    public interface LoadCallback {

        void onLoaded(NativeImage nativeImage);

        void onFailed(Exception exception, String url);
    }

    public static void loadNativeImage(final Context context, final String url, final LoadCallback callback) {
        h_2<Bitmap> target = new h_2<Bitmap>() {
            @Override
            public void a(Bitmap bitmap, c_2<? super Bitmap> glideAnimation) {
                // The BitmapDrawable is built with the app's resources, so it takes the device's
                // display density.
                if (callback != null) {
                    NativeImage nativeImage = new NativeImage(url, new BitmapDrawable
                            (context.getResources(), bitmap));
                    callback.onLoaded(nativeImage);
                }
            }

            @Override
            public void a(Exception e, Drawable errorDrawable) {
                super.a(e, errorDrawable);
                if (callback != null) {
                    callback.onFailed(e, url);
                }
            }
        };
        g_2.b(context.getApplicationContext())
                .a(url)
                .j()
                .c()
                .a(b_2.RESULT)
                .a()
                .b(target);
    }

    public static void displayImage(Context context, final String imageUrl, ImageView imageView, Drawable placeholder, final NativeImageHelper.ImageCallback callback) {
        // A null view returns at once, with no request and no callback.
        if (imageView == null) {
            return;
        }

        // The callback is held weakly, so a caller that drops its callback stops being notified
        // instead of being kept reachable by the pending request. displayImageWithSource holds its
        // callback strongly instead.
        final WeakReference<NativeImageHelper.ImageCallback> callbackRef = new WeakReference<>(callback);
        g_2.b(context.getApplicationContext())
                .a(imageUrl)
                .j()
                .a(placeholder)
                .c()
                .a(b_2.RESULT)
                .a()
                .b(new com.bumptech.glide.g.b.b_2(imageView) {

                    @Override
                    public void a(Bitmap resource, c_2<? super Bitmap> glideAnimation) {
                        super.a(resource, glideAnimation);
                        if (callbackRef.get() != null) {
                            callbackRef.get().onSuccess();
                        }
                    }

                    @Override
                    public void a(Exception e, Drawable errorDrawable) {
                        super.a(e, errorDrawable);
                        if (callbackRef.get() != null) {
                            callbackRef.get().onFailed(e, imageUrl);
                        }
                    }
                });
    }

    public static void preloadImage(Context context, final String imageUrl, final LoadCallback callback) {
        g_2.b(context.getApplicationContext()).a(imageUrl).a(new h_2<File>() {
            @Override
            public void a(File file, c_2<? super File> glideAnimation) {

                if (callback != null) {
                    // This request delivers a File, so the NativeImage carries only the url.
                    // Callers needing a drawable must use another method such as loadNativeImage.
                    NativeImage nativeImage = new NativeImage(imageUrl, null);
                    callback.onLoaded(nativeImage);
                }
            }

            @Override
            public void a(Exception e, Drawable errorDrawable) {
                super.a(e, errorDrawable);
                if (callback != null) {
                    callback.onFailed(e, imageUrl);
                }
            }
        });
    }

    /**
     * Unlike displayImage, this method also takes an error drawable, holds the callback strongly,
     * and passes b_2.SOURCE instead of b_2.RESULT.
     */
    public static void displayImageWithSource(Context context, final String imageUrl, ImageView imageView, Drawable placeholder, Drawable errorDrawable, final NativeImageHelper.ImageCallback callback) {
        if (imageView == null) {
            return;
        }

        g_2.b(context.getApplicationContext())
                .a(imageUrl)
                .j()
                .a(placeholder)
                .b(errorDrawable)
                .c()
                .a(b_2.SOURCE)
                .b(new com.bumptech.glide.g.b.b_2(imageView) {

                    @Override
                    public void a(Bitmap resource, c_2<? super Bitmap> glideAnimation) {
                        super.a(resource, glideAnimation);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void a(Exception e, Drawable errorDrawable) {
                        super.a(e, errorDrawable);
                        if (callback != null) {
                            callback.onFailed(e, imageUrl);
                        }
                    }
                });
    }


    public static void displayResourceImage(Context context, Integer imageResID, ImageView imageView) {
        // Uses the given context directly rather than its application context, and reports nothing
        // back to the caller.
        g_2.b(context).a(imageResID).a(true).d().a(imageView);
    }
}
