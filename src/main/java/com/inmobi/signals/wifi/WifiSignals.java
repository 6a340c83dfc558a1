/*
 * Reads the currently connected Wi-Fi network into a WifiAccessPoint. It also holds the flag
 * tests, the "_nomap" filter and the BSSID parsing that WifiScanner shares. In the config flags,
 * bit 1 hides the SSID and bit 2 turns the "_nomap" filter off.
 */
package com.inmobi.signals.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.inmobi.commons.core.utilities.PermissionUtils;
import com.inmobi.commons.sdk.SdkContext;
import com.inmobi.signals.SignalConfig;
import com.inmobi.signals.SignalManager;

public final class WifiSignals {
    public static WifiAccessPoint currentWifiInfo() {
        // Null is returned when the SDK is not initialized, the Wi-Fi state permission is missing,
        // or either config switch is off.
        if (SdkContext.isInitialized() && PermissionUtils.hasPermission(SdkContext.getContext(), "signals", "android.permission.ACCESS_WIFI_STATE")) {
            SignalConfig.WifiConfig wifiConfig = SignalManager.getInstance().config.wifiConfig;
            if (wifiConfig.connectedWifiEnabled && wifiConfig.enabled) {
                int flags = SignalManager.getInstance().config.wifiConfig.flags;
                return buildWifiInfo(isNotHidden(flags), hasFlag(flags, 1));
            }
        }
        return null;
    }

    static boolean isNotHidden(int flags) {
        // True when bit 2 is clear, which is when "_nomap" networks are filtered out.
        return !hasFlag(flags, 2);
    }

    private static WifiAccessPoint buildWifiInfo(boolean filterNoMap, boolean hideSsid) {
        Context context = SdkContext.getContext();
        if (context == null) {
            return null;
        }
        WifiAccessPoint wifiAccessPoint = null;
        try {
            WifiInfo connectionInfo = ((WifiManager) context.getSystemService("wifi")).getConnectionInfo();
            if (connectionInfo != null) {
                String bssid = connectionInfo.getBSSID();
                String ssid = connectionInfo.getSSID();
                // A missing BSSID, or a "_nomap" SSID while filtering is on, leaves the result
                // null.
                if (!(bssid == null || isNoMapSsid(filterNoMap, ssid))) {
                    wifiAccessPoint = new WifiAccessPoint();
                    wifiAccessPoint.bssid = parseBssid(bssid);
                    // strip the quotes Android puts around UTF-8 SSIDs
                    if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                        // Example: a quoted Home has length 6, and substring(1, 5) leaves Home.
                        ssid = ssid.substring(1, ssid.length() - 1);
                    }
                    wifiAccessPoint.ssid = !hideSsid ? ssid : null;
                    wifiAccessPoint.rssi = connectionInfo.getRssi();
                    wifiAccessPoint.ipAddress = connectionInfo.getIpAddress();
                }
            }
        } catch (Exception e) {
            // Failures, including a missing Wi-Fi service, are reported as crash events instead of
            // being thrown.
            com.inmobi.commons.core.crash.CrashManager.getInstance().report(new com.inmobi.commons.core.events.CrashEvent(e));
        }
        return wifiAccessPoint;
    }

    static boolean isNoMapSsid(boolean filterNoMap, String ssid) {
        // A null SSID never matches, so it is never filtered.
        return filterNoMap && ssid != null && ssid.endsWith("_nomap");
    }

    static long parseBssid(String bssid) {
        // Expects six colon-separated hex octets; if any octet is not hex, the method returns 0.
        String[] split = bssid.split("\\:");
        byte[] bytes = new byte[6];
        int i = 0;
        while (i < 6) {
            try {
                bytes[i] = (byte) Integer.parseInt(split[i], 16);
                i++;
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        // Packs the octets into the low 48 bits with the first octet highest, so
        // "00:1a:2b:3c:4d:5e" gives 0x001A2B3C4D5E. Masking with 255 stops octets such as 0xFF
        // from sign-extending.
        return (((((((255 & ((long) bytes[4])) << 8) | 0 | ((255 & ((long) bytes[3])) << 16)) | ((255 & ((long) bytes[2])) << 24)) | ((255 & ((long) bytes[1])) << 32)) | ((255 & ((long) bytes[0])) << 40)) | (255 & ((long) bytes[5])));
    }

    static boolean hasFlag(int value, int flag) {
        // Every bit of flag must be set, so hasFlag(3, 2) is true and hasFlag(1, 2) is false.
        return (value & flag) == flag;
    }
}
