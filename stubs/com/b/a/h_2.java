// Stand-in for AppLovin's interstitial dialog, under the short name the code uses: a(ad) shows the ad given,
// playing displayed then hidden to the display listener.
package com.b.a;

import com.b.e.a_2;
import com.b.e.b_2;
import com.b.e.c_2;

public class h_2 {
    private c_2 displayListener;

    /** Ready to show an ad. */
    public boolean b() {
        return true;
    }

    public void a(b_2 clickListener) {
    }

    public void a(c_2 displayListener) {
        this.displayListener = displayListener;
    }

    public void a(a_2 ad) {
        if (displayListener != null) {
            displayListener.b(ad);
            displayListener.a_(ad);
        }
    }
}
