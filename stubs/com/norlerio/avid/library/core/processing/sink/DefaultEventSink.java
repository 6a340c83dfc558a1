// Stand-in for the AVID library's event sink (outside code): passes a bridge call into the session's WebView.
package com.norlerio.avid.library.core.processing.sink;

import com.norlerio.avid.library.core.session.internal.AdSession;

public final class DefaultEventSink {
    public void send(AdSession session, String javascript) {
        if (session != null) {
            session.getBridgeManager().callJs(javascript);
        }
    }
}
