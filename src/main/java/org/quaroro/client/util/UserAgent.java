/*
 * Builds a browser-style user-agent string from the Android release, default locale, device model
 * and build id, then drops every character outside printable ASCII.
 */
package org.quaroro.client.util;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class UserAgent {

    public static String userAgent() {
        final StringBuilder builder = new StringBuilder();
        builder.append("Mozilla/5.0 (Linux; Android ");
        final String release = Build.VERSION.RELEASE;
        if (!TextUtils.isEmpty(release)) {
            builder.append(release);
        }
        else {
            // An empty release becomes "1.0", while an empty model is just left out, giving for
            // example "en_US;  Build/".
            builder.append("1.0");
        }
        builder.append("; ");
        builder.append(Locale.getDefault().toString());
        builder.append("; ");
        final String model = Build.MODEL;
        if (!TextUtils.isEmpty(model)) {
            builder.append(model);
        }
        builder.append(" Build/");
        builder.append(Build.ID);
        builder.append(") AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36");
        return filterPrintable(builder.toString());
    }

    private static String filterPrintable(final String agent) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < agent.length(); ++i) {
            final char ch = agent.charAt(i);
            // Keeps only space through tilde (0x20 to 0x7E), so "Café" in a model name becomes
            // "Caf".
            if (ch >= ' ' && ch <= '~') {
                builder.append(ch);
            }
        }
        return builder.toString();
    }
}
