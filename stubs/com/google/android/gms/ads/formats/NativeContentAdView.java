// Stand-in for the Google Mobile Ads content ad frame: the asset views it is told about.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class NativeContentAdView extends NativeAdView {
    View headlineView, bodyView, callToActionView, logoView, imageView;

    public NativeContentAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) { headlineView = view; }
    public void setBodyView(View view) { bodyView = view; }
    public void setCallToActionView(View view) { callToActionView = view; }
    public void setLogoView(View view) { logoView = view; }
    public void setImageView(View view) { imageView = view; }
}
