// Stand-in for AppMonet's entry: init keeps the application id (its banners load through MoPubView).
package com.monet.bidder;

import android.content.Context;

public class AppMonet {
    private static String applicationId;

    public static void init(Context context, AppMonetConfiguration configuration) {
        applicationId = configuration.applicationId;
    }
}
