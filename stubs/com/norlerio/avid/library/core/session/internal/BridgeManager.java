// Stand-in for the AVID library's bridge to one ad WebView (outside code): injects the script, then passes calls.
package com.norlerio.avid.library.core.session.internal;

import android.webkit.WebView;

import com.norlerio.avid.library.core.AvidBridge;

public final class BridgeManager {
    private final AdSession session;
    private boolean scriptInjected;

    BridgeManager(AdSession session) {
        this.session = session;
    }

    /** The loaded script text (AvidBridge's session id) goes into the ad's WebView once. */
    public void onScriptReady() {
        WebView webView = session.getView();
        if (!scriptInjected && webView != null && AvidBridge.hasSessionId()) {
            webView.loadUrl("javascript: " + AvidBridge.getSessionId());
            scriptInjected = true;
        }
    }

    /** Calls reach the WebView only after the script is in it. */
    public void callJs(String javascript) {
        WebView webView = session.getView();
        if (scriptInjected && webView != null) {
            webView.loadUrl(javascript);
        }
    }
}
