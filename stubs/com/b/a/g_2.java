// Stand-in for AppLovin's interstitial factory, under the short name the code uses: a(sdk, context) makes the dialog.
package com.b.a;

import android.content.Context;

import com.b.e.o;

public class g_2 {
    public static h_2 a(o sdk, Context context) {
        return new h_2();
    }
}
