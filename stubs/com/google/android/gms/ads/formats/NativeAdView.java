// Stand-in for the Google Mobile Ads native ad frame: once it is given the ad, a click on any asset view it was
// told about is the ad's click.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class NativeAdView extends FrameLayout {
    final List<View> assetViews = new ArrayList<>();

    public NativeAdView(Context context) {
        super(context);
    }

    void asset(View view) {
        if (view != null) assetViews.add(view);
    }

    public void setNativeAd(final NativeAd nativeAd) {
        for (View view : assetViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nativeAd.click();
                }
            });
        }
    }
}
