// Stand-in for AppLovin's native event pings: it counts the impressions and clicks reported.
package com.applovin.api;

import android.content.Context;

public class AdEventHandler {
    private static int impressions;
    private static int clicks;

    public static void reportImpression(Context context, String adId) {
        impressions++;
    }

    public static void handleClick(Context context, String clickId) {
        clicks++;
    }
}
