/*
 * Static helpers for the trackers. findWebView finds the single WebView inside an ad container.
 * The log helpers write to Android's Log, each one gated by a flag on SessionTracker or on the
 * component registry. fetchFromUrl makes an HTTP GET and returns at most about the first kilobyte
 * of the body. Results that may be absent come back as Optional rather than null.
 */
package com.adsdk.tracking.client.core;

import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adsdk.tracking.client.core.base.util.Optional;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

public class TrackerUtil {
    public boolean enabled = false;
    public boolean debugLogging = false;
    public boolean verboseLogging = false;
    public boolean strictMode = false;

    // Breadth-first search of the container (at most 100 groups) for a single WebView.
    @NonNull
    static Optional findWebView(ViewGroup container) {
        // If the container is itself a WebView, it is returned without looking at its children.
        if (container instanceof WebView) {
            return Optional.of((WebView) container);
        }
        Queue queue = new LinkedList<>();
        queue.add(container);
        Set visited = new HashSet<>();
        WebView webView = null;
        int iterations = 0;
        // The iteration count is the number of groups taken off the queue. Very deep or very wide
        // hierarchies can end the search before every group has been checked.
        while (!queue.isEmpty() && iterations < 100) {
            iterations++;
            ViewGroup current = (ViewGroup) queue.poll();
            for (View child : (Iterable<View>) new ChildViewIterable(current, (byte) 0)) {
                if (child instanceof WebView) {
                    // When a second WebView is seen, the result is cleared and the rest of the
                    // current group's children are skipped, so an ambiguous container gives an
                    // empty result instead of an arbitrary pick.
                    if (webView != null) {
                        logIdMessage(3, "WebViewHound", child, "Ambiguous ad container: multiple WebViews reside within it.");
                        logMessage("[ERROR] ",
                                "WebAdTracker not created, ambiguous ad container: multiple WebViews reside within it");
                        webView = null;
                        break;
                    }
                    webView = (WebView) child;
                }
                // A WebView is itself a ViewGroup, so a WebView that was found is also queued and
                // its own children get scanned. The visited set stops the same group from being
                // queued twice.
                if (child instanceof ViewGroup) {
                    ViewGroup childGroup = (ViewGroup) child;
                    if (!visited.contains(childGroup)) {
                        visited.add(childGroup);
                        queue.add(childGroup);
                    }
                }
            }
        }
        return Optional.ofNullable(webView);
    }

    /**
     * Logs at the given priority (3 is Log.DEBUG) only while SessionTracker's paused flag is set.
     * The id is the source's hashCode, and it is left out when the source is null.
     */
    static void logIdMessage(int level, String tag, Object source, String message) {
        if (SessionTracker.getInstance().paused) {
            if (source == null) {
                Log.println(level, prefixTag(tag), String.format("message = %s", message));
                return;
            }
            Log.println(level, prefixTag(tag), String.format("id = %s, message = %s", Integer.valueOf(source.hashCode()), message));
        }
    }

    /**
     * Whatever level is passed, this writes at priority 2 (Log.VERBOSE), and only while the
     * session tracker's dirty flag is set. A null source is printed as "null".
     */
    static void logDebug(int level, String tag, Object source, String message) {
        if (SessionTracker.getInstance().dirty) {
            Log.println(2, prefixTag(tag),
                    String.format("id = %s, message = %s", source == null ? "null" : Integer.valueOf(source.hashCode()), message));
        }
    }

    static void logError(String tag, Object source, String message, Throwable throwable) {
        if (SessionTracker.getInstance().paused) {
            Log.e(prefixTag(tag), String.format("id = %s, message = %s", Integer.valueOf(source.hashCode()), message), throwable);
        }
    }

    /**
     * Runs only when SessionTracker is not paused and logging is enabled on the registry's core
     * instance. The "[ERROR] " prefix maps to priority 6 (Log.ERROR) and every other prefix maps
     * to 2.
     */
    static void logMessage(String prefix, String message) {
        if (!SessionTracker.getInstance().paused && ((MoatCore) ComponentRegistry.getInstance()).loggingEnabled) {
            Log.println(prefix.equals("[ERROR] ") ? 6 : 2, "AcmeMetrics", prefix + message);
        }
    }

    private static String prefixTag(String tag) {
        return "Acme" + tag;
    }

    // Reads the stream as UTF-8 until it ends or at least 1024 characters were read.
    private static String readStream(InputStream stream) throws IOException {
        int total = 0;
        char[] buffer = new char[256];
        StringBuilder builder = new StringBuilder();
        Reader reader = new InputStreamReader(stream, "UTF-8");
        // Reads in chunks of 256 characters and checks the limit after each chunk. Four full reads
        // stop at exactly 1024, while reads of 1000 and then 256 stop at 1256.
        do {
            int read = reader.read(buffer, 0, buffer.length);
            if (read <= 0) {
                break;
            }
            total += read;
            builder.append(buffer, 0, read);
        } while (total < 1024);
        return builder.toString();
    }

    /**
     * Any IOException, including a malformed URL or a failed connect, gives an empty Optional
     * instead of throwing.
     */
    static Optional fetchFromUrl(String url) {
        InputStream stream = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Caching is turned off so every call goes to the network. The read timeout is 10
            // seconds and the connect timeout is 15 seconds.
            connection.setUseCaches(false);
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            // Statuses of 400 and above count as failures before any stream is opened, so nothing
            // needs to be closed on that path.
            if (connection.getResponseCode() >= 400) {
                return Optional.empty();
            }
            stream = connection.getInputStream();
            return Optional.of(readStream(stream));
        } catch (IOException e) {
            return Optional.empty();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
