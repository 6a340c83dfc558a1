// Stand-in for MoPub's static native renderer; registering one lets MoPubNative hand back static ads.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {
    public MoPubStaticNativeAdRenderer(Object viewBinder) {
    }
}
