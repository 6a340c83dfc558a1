// Stand-in for MoPub's native ad: the static ad it wraps; a prepared view's click is recorded once, as the
// impression is when the view is prepared.
package com.mopub.nativeads;

import android.view.View;

public class NativeAd {
    private final BaseNativeAd baseNativeAd;
    private boolean impressionRecorded;
    private boolean clickRecorded;
    private boolean destroyed;

    NativeAd(BaseNativeAd baseNativeAd) {
        this.baseNativeAd = baseNativeAd;
    }

    public BaseNativeAd getBaseNativeAd() {
        return baseNativeAd;
    }

    public void prepare(View view) {
        if (destroyed || view == null) return;
        impressionRecorded = true;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickRecorded = true;
            }
        });
    }

    public void clear(View view) {
        if (view != null) view.setOnClickListener(null);
    }

    public void destroy() {
        destroyed = true;
    }

    public boolean isImpressionRecorded() {
        return impressionRecorded;
    }

    public boolean isClickRecorded() {
        return clickRecorded;
    }
}
