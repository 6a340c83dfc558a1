// Stand-in for the measurement SDK's hidden WebView session (outside code): a page whose load starts its listener.
package com.adsdk.tracking.client.core;

import android.content.Context;
import android.webkit.WebView;

final class WebAdSession {
    boolean loaded;
    InteractionListener listener;
    InteractionType interaction;
    WebView webView;

    /** With an interaction, the page load also reports it to the listener. */
    WebAdSession(Context context, InteractionListener listener, InteractionType interaction) {
        this.listener = listener;
        this.interaction = interaction;
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(interaction == null ? new PageLoadListener(this) : new PageLoadCallbackListener(this));
        webView.loadData("<html><body></body></html>", "text/html", "UTF-8");
    }

    static void setLoaded(WebAdSession session, boolean loaded) {
        session.loaded = loaded;
    }
}
