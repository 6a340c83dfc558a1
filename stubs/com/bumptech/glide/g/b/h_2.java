// Stand-in for Glide's simple target, under the short names the code uses: a(resource, animation) receives the
// loaded resource, a(exception, drawable) the failure.
package com.bumptech.glide.g.b;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.g.a.c_2;

public abstract class h_2<Z> {
    public abstract void a(Z resource, c_2<? super Z> animation);

    public void a(Exception e, Drawable errorDrawable) {
    }
}
