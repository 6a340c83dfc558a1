// Stand-in for AppLovin's privacy settings, under the short name the code uses: whether the user consented.
package com.b.e;

import android.content.Context;

public class n {
    private static boolean consent;

    public static void a(boolean hasUserConsent, Context context) {
        consent = hasUserConsent;
    }
}
