// Stand-in for an mnt (Bat) native ad's view binding.
package com.mnt;

import android.view.View;

public class MntNative {
    private View registeredView;

    public void registerView(View view, Ad ad) {
        registeredView = view;
    }

    public void clean() {
        registeredView = null;
    }
}
