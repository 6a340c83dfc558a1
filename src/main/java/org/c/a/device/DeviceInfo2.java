package org.c.a.device;

import org.sdk.common.info.DeviceInfoCollector;

import java.util.Map;

/**
 * Only passes the call on to DeviceInfoCollector.
 */
public class DeviceInfo2 {

    /**
     * 获取手机相关信息
     * get messages of this device
     * @return 手机的相关信息
     */
    public static Map<String, String> getDeviceInfo() {
        return DeviceInfoCollector.collect();
    }
}
