// Stand-in for Glide's entry point, under the short names the code uses: b(context) gives a loader whose a(url)
// or a(resource id) starts an ImageRequest.
package com.bumptech.glide;

import android.content.Context;

public class g_2 {
    private final Context context;

    private g_2(Context context) {
        this.context = context;
    }

    public static g_2 b(Context context) {
        return new g_2(context);
    }

    public ImageRequest a(String url) {
        return new ImageRequest(context, url, null);
    }

    public ImageRequest a(Integer resourceId) {
        return new ImageRequest(context, null, resourceId);
    }
}
