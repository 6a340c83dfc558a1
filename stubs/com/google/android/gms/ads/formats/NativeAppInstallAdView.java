// Stand-in for the Google Mobile Ads app-install ad frame: the asset views it is told about.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {
    View headlineView, bodyView, callToActionView, iconView, imageView;
    MediaView mediaView;

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) { headlineView = view; }
    public void setBodyView(View view) { bodyView = view; }
    public void setCallToActionView(View view) { callToActionView = view; }
    public void setIconView(View view) { iconView = view; }
    public void setImageView(View view) { imageView = view; }
    public void setMediaView(MediaView view) { mediaView = view; }
}
