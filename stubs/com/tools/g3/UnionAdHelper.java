// Stand-in for G3's impression reporting: it keeps the packages reported, and sends nothing.
package com.tools.g3;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UnionAdHelper {
    public static final List<String> impressions = new ArrayList<>();

    public static void reportImpression(Context context, UnionAdCampaign campaign) {
        impressions.add(campaign.packageName);
    }
}
