package app.device;

import java.util.Map;

/**
 * Gives the device's details for a device report.
 */
public interface DeviceInfoProvider {

    Map<String, String> collect();
}
