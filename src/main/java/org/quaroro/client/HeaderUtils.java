package org.quaroro.client;

import android.content.Context;

import okhttp3.Request;

import java.util.Map;

import org.c.device.DeviceIdentifiers;

/**
 * Copies every collected device parameter into the request headers.
 */
public class HeaderUtils {

    public static void addHeaders(Context context, Request.Builder builder) {
        final Map<String, String> parameters = DeviceIdentifiers.getIdentifiers(context);
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            // Uses the builder.s header method for each entry; one header per map entry.
            builder.header(parameter.getKey(), parameter.getValue());
        }
    }

}
