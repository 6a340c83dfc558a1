package org.sdk.common.info;

import java.util.HashMap;
import java.util.Map;

/**
 * Extra device facts; this build collects none.
 */
public class DeviceInfoCollector {

    public static Map<String, String> collect() {
        return new HashMap<String, String>();
    }
}
