// Stand-in for Glide's request builder, under the short method names the code uses: fetches the URL on a worker
// thread and answers its target on the main thread, as a decoded Bitmap or as a file in the cache directory.
// Caching, cropping, placeholder and animation options are accepted and have no effect.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.g.b.h_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageRequest {
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static final Handler main = new Handler(Looper.getMainLooper());

    private final Context context;
    private final String url;
    private final Integer resourceId;
    private Drawable error;

    ImageRequest(Context context, String url, Integer resourceId) {
        this.context = context;
        this.url = url;
        this.resourceId = resourceId;
    }

    /** As a bitmap. */
    public ImageRequest j() {
        return this;
    }

    public ImageRequest c() {
        return this;
    }

    public ImageRequest d() {
        return this;
    }

    public ImageRequest a() {
        return this;
    }

    public ImageRequest a(boolean skipMemoryCache) {
        return this;
    }

    public ImageRequest a(com.bumptech.glide.load.b.b_2 diskCacheStrategy) {
        return this;
    }

    public ImageRequest a(Drawable placeholder) {
        return this;
    }

    public ImageRequest b(Drawable error) {
        this.error = error;
        return this;
    }

    /** Shows the resource in the view. */
    public void a(ImageView view) {
        if (resourceId != null) view.setImageResource(resourceId);
    }

    /** Decodes the URL into a Bitmap for the target. */
    public void b(final h_2<Bitmap> target) {
        fetch(new Fetch() {
            @Override
            public void done(InputStream in) throws IOException {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) throw new IOException("not an image: " + url);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        target.a(bitmap, null);
                    }
                });
            }
        }, target);
    }

    /** Downloads the URL into the cache directory for the target. */
    public void a(final h_2<File> target) {
        fetch(new Fetch() {
            @Override
            public void done(InputStream in) throws IOException {
                final File file = new File(context.getCacheDir(), "image-" + Integer.toHexString(url.hashCode()));
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                } finally {
                    out.close();
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        target.a(file, null);
                    }
                });
            }
        }, target);
    }

    private interface Fetch {
        void done(InputStream in) throws IOException;
    }

    private void fetch(final Fetch fetch, final h_2<?> target) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    try {
                        fetch.done(in);
                    } finally {
                        in.close();
                    }
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            target.a(e, error);
                        }
                    });
                }
            }
        });
    }
}
