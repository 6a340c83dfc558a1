package org.quaroro.client;

import android.content.Context;

import g.y;

import java.util.Map;

import org.common.device.DeviceParams;

/**
 * Copies every collected device parameter into the request headers.
 */
public class HeaderUtils {

    public static void addHeaders(Context context, y.a_2 builder) {
        final Map<String, String> parameters = DeviceParams.collect(context);
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            // Uses the builder's b method for each entry; one header per map entry.
            builder.b(parameter.getKey(), parameter.getValue());
        }
    }

}
