/*
 * Base for native ad adapters: subclasses report validity and do impression and click handling,
 * and can report events through the protected listener.
 */
package org.galvalor.stark.nativeads;

import org.galvalor.stark.nativeads.Listener.NativeAdListener;

public abstract class NativeAdAdapter {

    protected NativeAdListener listener;

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public abstract boolean isValid();

    public abstract void trackImpression();

    public abstract void handleClick();
}
