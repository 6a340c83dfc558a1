// Stand-in for the Google Mobile Ads app-install ad frame: the asset views it is told about, whose clicks are
// the ad's.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {
    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) { asset(view); }
    public void setBodyView(View view) { asset(view); }
    public void setCallToActionView(View view) { asset(view); }
    public void setIconView(View view) { asset(view); }
    public void setImageView(View view) { asset(view); }
    public void setMediaView(MediaView view) { asset(view); }
}
