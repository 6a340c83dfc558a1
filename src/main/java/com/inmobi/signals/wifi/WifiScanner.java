/*
 * Runs one Wi-Fi scan at a time and hands the access points it finds to a callback, or reports a
 * timeout if no results arrive within ten seconds. start records the SDK context and calls
 * startScan on the caller's looper. startScan registers a receiver for scan-result broadcasts and
 * posts the timeout on a handler bound to that looper. Whichever comes first, the broadcast or the
 * timeout, calls stopScan, which removes the other and clears all scan state. The last result list
 * stays available from getResults.
 */
package com.inmobi.signals.wifi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.signals.SignalManager;

import java.util.ArrayList;
import java.util.List;

public class WifiScanner {
    private static final String TAG = "c";
    @SuppressLint({"StaticFieldLeak"})
    static Context appContext = null;
    static ScanCallback callback = null;
    /**
     * A non-null handler marks a scan in progress and stops startScan from beginning another.
     */
    private static Handler handler = null;
    private static boolean receiverRegistered = false;
    static List<WifiAccessPoint> scanResults = null;
    private static final IntentFilter scanFilter = new IntentFilter("android.net.wifi.SCAN_RESULTS");
    /**
     * Copies the callback before stopScan clears it, then reports the timeout through the copy.
     */
    private static Runnable timeoutTask = new Runnable() {
        public final void run() {
            ScanCallback scanCallback = WifiScanner.callback;
            WifiScanner.stopScan();
            if (scanCallback != null) {
                scanCallback.onScanTimeout();
            }
        }
    };
    @SuppressLint({"WifiManagerPotentialLeak", "MissingPermission"})
    private static final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            // Same copy-before-clear order as the timeout; running stopScan here also cancels the
            // pending timeout.
            ScanCallback scanCallback = WifiScanner.callback;
            WifiManager wifiManager = (WifiManager) WifiScanner.appContext.getSystemService("wifi");
            WifiScanner.stopScan();
            if (scanCallback != null && wifiManager != null) {
                List<ScanResult> scanResults = wifiManager.getScanResults();
                int flags = SignalManager.getInstance().config.wifiConfig.flags;
                // With flags 3, for example, SSIDs are hidden and "_nomap" networks are kept. With
                // flags 0, SSIDs are kept and "_nomap" networks are dropped.
                boolean filterNoMap = WifiSignals.isNotHidden(flags);
                boolean hideSsid = WifiSignals.hasFlag(flags, 1);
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
                // Stored in the static field so getResults still returns this list after the scan
                // ends; only the next completed scan replaces it.
                WifiScanner.scanResults = arrayList;
                scanCallback.onScanResults(WifiScanner.scanResults);
            }
        }
    };

    public static boolean start(ScanCallback scanCallback) {
        appContext = com.inmobi.commons.sdk.SdkContext.getContext();
        // Looper.myLooper() ties the handler, the timeout and the receiver callbacks to the
        // calling thread, so that thread needs a looper.
        return startScan(Looper.myLooper(), scanCallback);
    }

    public static List<WifiAccessPoint> getResults() {
        return scanResults;
    }

    @SuppressLint({"MissingPermission"})
    private static synchronized boolean startScan(Looper looper, ScanCallback scanCallback) {
        boolean startScan;
        synchronized (WifiScanner.class) {
            // Returns false while a scan is running, so the running scan's callback is not
            // replaced.
            if (handler != null) {
                startScan = false;
            } else {
                Context context = com.inmobi.commons.sdk.SdkContext.getContext();
                if (context == null) {
                    startScan = false;
                } else {
                    WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
                    // A missing service or disabled Wi-Fi returns false before any state is set,
                    // so nothing has to be stopped afterwards.
                    if (wifiManager == null || !wifiManager.isWifiEnabled()) {
                        startScan = false;
                    } else {
                        callback = scanCallback;
                        handler = new Handler(looper);
                        // give up on the scan after 10 seconds
                        handler.postDelayed(timeoutTask, 10000);
                        if (!receiverRegistered) {
                            receiverRegistered = true;
                            // Passing the handler makes onReceive run on the same looper as the
                            // timeout, so the two never run at the same time.
                            appContext.registerReceiver(scanReceiver, scanFilter, null, handler);
                        }
                        // The system's answer is returned as is. If it is false, the receiver and
                        // timeout stay in place and the timeout still ends the scan.
                        startScan = wifiManager.startScan();
                    }
                }
            }
        }
        return startScan;
    }

    static synchronized void stopScan() {
        synchronized (WifiScanner.class) {
            if (handler != null) {
                handler.removeCallbacks(timeoutTask);
                if (receiverRegistered) {
                    receiverRegistered = false;
                    try {
                        // Unregistering a receiver that is not registered throws
                        // IllegalArgumentException, which is ignored here.
                        appContext.unregisterReceiver(scanReceiver);
                    } catch (IllegalArgumentException e) {
                    }
                }
                // Clearing the handler is what lets startScan accept a new scan.
                handler = null;
                callback = null;
                appContext = null;
            }
        }
    }
}
