// Stand-in for the Altamob native loader. Its listener has no callbacks, so a load never answers.
package com.mobi.sdk;

import android.content.Context;
import android.view.View;

import java.util.List;

public class ADNatived {
    private NativedADListener listener;

    public ADNatived(Context context, String placementId, int count) {
    }

    public void loadAd(NativedADListener listener) {
        this.listener = listener;
    }

    public void registerViewForInteraction(AD ad, List<View> views) {
    }

    public void registerViewForInteraction(AD ad, View view) {
    }
}
