package org.galvalor.stark.nativeads;

import android.graphics.drawable.Drawable;

/**
 * An ad image: its url and, once loaded, its drawable.
 */
public class NativeImage {

    private String mUrl;
    private Drawable mDrawable;

    public NativeImage() {
    }

    public NativeImage(String url) {
        mUrl = url;
    }

    public NativeImage(String url, Drawable drawable) {
        mUrl = url;
        mDrawable = drawable;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
    }
}
