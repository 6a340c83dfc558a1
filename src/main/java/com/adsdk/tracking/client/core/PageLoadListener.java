/*
 * On the first page-finished callback for a web ad session, marks it loaded and calls the
 * listener's onStart. Later finishes return early because of the loaded flag.
 */
package com.adsdk.tracking.client.core;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PageLoadListener extends WebViewClient {
    PageLoadListener(final WebAdSession webAdSession) {
        webSession = webAdSession;
    }

    public final void onPageFinished(final WebView webView, final String url) {
        if (webSession.loaded) {
            return;
        }

        try {
            WebAdSession.setLoaded(webSession, true);
            webSession.listener.onStart();
        } catch (Exception error) {
            ErrorReporter.logError(error);
        }
    }

    private WebAdSession webSession;
}
