// Stand-in for G3's click handling: it keeps the packages clicked, and opens nothing.
package com.tools.g3;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UnionAdClickHandler {
    public static final List<String> clicks = new ArrayList<>();

    public static void handleClick(Context context, UnionAdCampaign campaign) {
        clicks.add(campaign.packageName);
    }
}
