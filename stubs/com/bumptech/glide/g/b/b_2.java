// Stand-in for Glide's bitmap image view target, under the short names the code uses: shows the loaded bitmap,
// or the error drawable, in its ImageView.
package com.bumptech.glide.g.b;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.g.a.c_2;

public class b_2 extends h_2<Bitmap> {
    protected final ImageView view;

    public b_2(ImageView view) {
        this.view = view;
    }

    @Override
    public void a(Bitmap resource, c_2<? super Bitmap> animation) {
        view.setImageBitmap(resource);
    }

    @Override
    public void a(Exception e, Drawable errorDrawable) {
        if (errorDrawable != null) view.setImageDrawable(errorDrawable);
    }
}
