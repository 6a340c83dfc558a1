// Stand-in for the AVID library's ad session (outside code): one ad WebView, tracked under an id.
package com.norlerio.avid.library.core.session.internal;

import android.webkit.WebView;

import com.norlerio.avid.library.core.AvidBridge;

import java.lang.ref.WeakReference;

public class AdSession {
    private final String id;
    private final WeakReference<WebView> webView;
    private final BridgeManager bridgeManager = new BridgeManager(this);

    public AdSession(String id, WebView webView) {
        this.id = id;
        this.webView = new WeakReference<>(webView);
    }

    public String getId() {
        return id;
    }

    /** The ad's WebView; null once it is collected. */
    public WebView getView() {
        return webView.get();
    }

    public BridgeManager getBridgeManager() {
        return bridgeManager;
    }

    public void setScreenOn(boolean screenOn) {
        bridgeManager.callJs(AvidBridge.buildBridgeCall("setScreenMode('" + (screenOn ? "on" : "off") + "')"));
    }
}
