// Stand-in for the Google Mobile Ads native ad base: the image asset type and the texts built from the ad
// unit id; a click on a view of the ad opens it and leaves the app, told to the loader's AdListener.
package com.google.android.gms.ads.formats;

import android.net.Uri;

import com.google.android.gms.ads.AdListener;

import java.util.Collections;
import java.util.List;

public abstract class NativeAd {
    final String adUnitId;
    private final AdListener adListener;

    NativeAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
    }

    void click() {
        if (adListener != null) {
            adListener.onAdOpened();
            adListener.onAdLeftApplication();
        }
    }

    public CharSequence getHeadline() {
        return "AdMob ad " + adUnitId;
    }

    public CharSequence getBody() {
        return "An ad for " + adUnitId;
    }

    public CharSequence getCallToAction() {
        return "Install";
    }

    public List<Image> getImages() {
        return Collections.singletonList(new Image("https://ads.admob.example/" + adUnitId + "/image.png"));
    }

    Image image(String name) {
        return new Image("https://ads.admob.example/" + adUnitId + "/" + name + ".png");
    }

    public static class Image {
        private final Uri uri;

        Image(String url) {
            uri = Uri.parse(url);
        }

        public Uri getUri() {
            return uri;
        }
    }
}
