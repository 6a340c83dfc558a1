// Stand-in for the InMobi ad SDK's wifi access point (outside code): one network seen or connected.
package com.inmobi.signals.wifi;

public final class WifiAccessPoint {
    public long bssid;
    public String ssid;
    public int rssi;
    public int ipAddress;
}
