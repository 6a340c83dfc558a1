// Stand-in for the Zurich SDK's JSON helper: a string value, or the fallback when it is missing.
package org.dions.zurich.utils;

import org.json.JSONObject;

public class JSONUtil {
    public static String getString(JSONObject json, String key, String fallback) {
        return json != null ? json.optString(key, fallback) : fallback;
    }
}
