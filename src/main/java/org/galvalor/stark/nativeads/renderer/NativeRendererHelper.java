package org.galvalor.stark.nativeads.renderer;

import android.support.annotation.Nullable;
import android.widget.TextView;

/**
 * Binding helpers for the renderers.
 */
public class NativeRendererHelper {

    /**
     * Sets the text when there is a view; a null text empties it.
     */
    public static void addTextView(@Nullable TextView textView, @Nullable String contents) {
        if (textView != null) {
            textView.setText(contents);
        }
    }
}
