package com.inmobi.signals.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.inmobi.signals.SignalManager;

import java.util.ArrayList;
import java.util.List;

final class WifiScanner$2 extends BroadcastReceiver {
    WifiScanner$2() {
    }

    /**
     * Runs on the scan handler's thread. appContext and the callback are read before stopScan
     * clears them.
     */
    public final void onReceive(Context context, Intent intent) {
        ScanCallback scanCallback = WifiScanner.callback;
        WifiManager wifiManager = (WifiManager) WifiScanner.appContext.getSystemService("wifi");
        WifiScanner.stopScan();
        if (scanCallback != null && wifiManager != null) {
            List<ScanResult> scanResults = wifiManager.getScanResults();
            // Same flag rules as the connected network: bit 1 hides SSIDs, and bit 2 keeps
            // "_nomap" networks.
            int flags = SignalManager.getInstance().config.wifiConfig.flags;
            boolean filterNoMap = WifiSignals.isNotHidden(flags);
            boolean hideSsid = WifiSignals.hasFlag(flags, 1);
            // Scan results carry no IP address. The list is empty when the system returns none.
            List arrayList = new ArrayList();
            if (scanResults != null) {
                for (ScanResult scanResult : scanResults) {
                    if (!WifiSignals.isNoMapSsid(filterNoMap, scanResult.SSID)) {
                        WifiAccessPoint wifiAccessPoint = null;
                        if (scanResult != null) {
                            wifiAccessPoint = new WifiAccessPoint();
                            wifiAccessPoint.bssid = WifiSignals.parseBssid(scanResult.BSSID);
                            wifiAccessPoint.ssid = !hideSsid ? scanResult.SSID : null;
                            wifiAccessPoint.rssi = scanResult.level;
                        }
                        arrayList.add(wifiAccessPoint);
                    }
                }
            }
            // Kept for getResults until the next completed scan replaces it.
            WifiScanner.scanResults = arrayList;
            scanCallback.onScanResults(WifiScanner.scanResults);
        }
    }
}
