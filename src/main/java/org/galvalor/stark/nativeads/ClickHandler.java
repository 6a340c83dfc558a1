package org.galvalor.stark.nativeads;

import android.view.View;

/**
 * Handles a click on the given view.
 */
public interface ClickHandler {

    void handleClick(View view);
}
