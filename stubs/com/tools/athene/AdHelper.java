// Stand-in for Athene's impression and click reporting: it keeps the ad ids reported, and sends nothing.
package com.tools.athene;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdHelper {
    public static final List<String> impressions = new ArrayList<>();
    public static final List<String> clicks = new ArrayList<>();

    public static void trackImpression(Context context, UnionAdCampaign campaign) {
        impressions.add(campaign.adId);
    }

    public static void handleClick(Context context, UnionAdCampaign campaign) {
        clicks.add(campaign.adId);
    }
}
