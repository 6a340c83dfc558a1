/*
 * On the first page-finished callback for a web ad session, marks it loaded, then calls the
 * listener's onStart followed by onInteraction with the session's interaction.
 */
package com.adsdk.tracking.client.core;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PageLoadCallbackListener extends WebViewClient {
    PageLoadCallbackListener(final WebAdSession webAdSession) {
        webSession = webAdSession;
    }

    public final void onPageFinished(final WebView webView, final String url) {
        if (webSession.loaded) {
            return;
        }

        try {
            // Loaded is set before the listener calls, so a later finish is ignored even if those
            // calls threw.
            WebAdSession.setLoaded(webSession, true);
            webSession.listener.onStart();
            webSession.listener.onInteraction(webSession.interaction);
        } catch (Exception error) {
            ErrorReporter.logError(error);
        }
    }

    private WebAdSession webSession;
}
