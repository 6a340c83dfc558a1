// Stand-in for MoPub's native ad: the static ad it wraps, and the views it is shown in.
package com.mopub.nativeads;

import android.view.View;

public class NativeAd {
    private final BaseNativeAd baseNativeAd;
    private View shownIn;
    private boolean destroyed;

    NativeAd(BaseNativeAd baseNativeAd) {
        this.baseNativeAd = baseNativeAd;
    }

    public BaseNativeAd getBaseNativeAd() {
        return baseNativeAd;
    }

    public void prepare(View view) {
        if (!destroyed) shownIn = view;
    }

    public void clear(View view) {
        if (shownIn == view) shownIn = null;
    }

    public void destroy() {
        destroyed = true;
        shownIn = null;
    }
}
