// Stand-in for the InMobi ad SDK's signal settings (outside code): the wifi switches and flags.
package com.inmobi.signals;

public final class SignalConfig {
    public final WifiConfig wifiConfig = new WifiConfig();

    public static final class WifiConfig {
        /** Bit 1 hides SSIDs, bit 2 keeps "_nomap" networks. */
        public int flags = 0;
        public boolean enabled = true;
        public boolean connectedWifiEnabled = true;
    }
}
