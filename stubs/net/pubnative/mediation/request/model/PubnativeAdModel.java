// Stand-in for a PubNative ad model: the views it would fill and track.
package net.pubnative.mediation.request.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class PubnativeAdModel {
    private Listener listener;

    public PubnativeAdModel withTitle(View view) {
        return this;
    }

    public PubnativeAdModel withDescription(View view) {
        return this;
    }

    public PubnativeAdModel withBanner(ImageView view) {
        return this;
    }

    public PubnativeAdModel withIcon(ImageView view) {
        return this;
    }

    public PubnativeAdModel withCallToAction(View view) {
        return this;
    }

    public PubnativeAdModel withAdvertisingDisclosureView(Context context, ViewGroup view) {
        return this;
    }

    public void startTracking(Context context, ViewGroup adView) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
    }
}
