// Stand-in for the InMobi ad SDK's native container (outside code): the layout params its child views carry.
package com.inmobi.ads;

import android.view.ViewGroup;

final class NativeContainerLayout {
    static final class NativeLayoutParams extends ViewGroup.MarginLayoutParams {
        NativeLayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
