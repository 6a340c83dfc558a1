// Stand-in for the Google Mobile Ads native loader: a load is filled on the main looper after a short latency
// with an app-install ad when one is asked for, else a content ad, built from the ad unit id. A test may make
// loads fail with failLoads(errorCode).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {
    public static final long LATENCY_MILLIS = 100;
    private static int failCode = -1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Builder builder;

    AdLoader(Builder builder) {
        this.builder = builder;
    }

    /** Makes every later load fail with this error code; a negative code fills again. */
    public static void failLoads(int errorCode) {
        failCode = errorCode;
    }

    public void loadAd(PublisherAdRequest request) {
        final int error = failCode;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (error >= 0) {
                    if (builder.adListener != null) builder.adListener.onAdFailedToLoad(error);
                } else if (builder.installListener != null) {
                    builder.installListener.onAppInstallAdLoaded(new NativeAppInstallAd(builder.adUnitId, builder.adListener));
                } else if (builder.contentListener != null) {
                    builder.contentListener.onContentAdLoaded(new NativeContentAd(builder.adUnitId, builder.adListener));
                }
            }
        }, LATENCY_MILLIS);
    }

    public static class Builder {
        final String adUnitId;
        NativeContentAd.OnContentAdLoadedListener contentListener;
        NativeAppInstallAd.OnAppInstallAdLoadedListener installListener;
        AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            installListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
