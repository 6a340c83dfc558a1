// Stand-in for AppLovin's native helper. Its callback has no methods, so a load never answers.
package com.applovin.api;

import android.content.Context;

public class AppLovinHelper {
    private AdCallback callback;

    public void loadAd(Context context, String placementId, AdCallback callback) {
        this.callback = callback;
    }

    public interface AdCallback {
    }
}
