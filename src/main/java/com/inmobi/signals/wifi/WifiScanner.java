package com.inmobi.signals.wifi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Runs at most one wifi scan at a time, and a non-null handler marks a scan in progress. The scan
 * result or a 10-second timeout ends it, whichever comes first.
 */
public class WifiScanner {
    private static final String TAG = "c";
    @SuppressLint({"StaticFieldLeak"})
    static Context appContext = null;
    static ScanCallback callback = null;
    private static Handler handler = null;
    private static boolean receiverRegistered = false;
    static List<WifiAccessPoint> scanResults = null;
    private static final IntentFilter scanFilter = new IntentFilter("android.net.wifi.SCAN_RESULTS");
    private static Runnable timeoutTask = new WifiScanner$1();
    @SuppressLint({"WifiManagerPotentialLeak", "MissingPermission"})
    private static final BroadcastReceiver scanReceiver = new WifiScanner$2();

    /**
     * Must be called on a thread with a Looper, because both the result and the timeout are
     * delivered there. Returns false if a scan is already running, there is no context, or wifi is
     * off.
     */
    public static boolean start(ScanCallback scanCallback) {
        appContext = com.inmobi.commons.sdk.SdkContext.getContext();
        return startScan(Looper.myLooper(), scanCallback);
    }

    /**
     * Null until a scan has delivered results.
     */
    public static List<WifiAccessPoint> getResults() {
        return scanResults;
    }

    @SuppressLint({"MissingPermission"})
    private static synchronized boolean startScan(Looper looper, ScanCallback scanCallback) {
        boolean startScan;
        synchronized (WifiScanner.class) {
            if (handler != null) {
                startScan = false;
            } else {
                Context context = com.inmobi.commons.sdk.SdkContext.getContext();
                if (context == null) {
                    startScan = false;
                } else {
                    WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
                    if (wifiManager == null || !wifiManager.isWifiEnabled()) {
                        startScan = false;
                    } else {
                        callback = scanCallback;
                        handler = new Handler(looper);
                        // give up on the scan after 10 seconds
                        handler.postDelayed(timeoutTask, 10000);
                        if (!receiverRegistered) {
                            receiverRegistered = true;
                            // Registering with the handler makes onReceive run on the caller's
                            // looper, the same thread as the timeout.
                            appContext.registerReceiver(scanReceiver, scanFilter, null, handler);
                        }
                        // When this returns false, the state stays set until the timeout fires and
                        // calls onScanTimeout.
                        startScan = wifiManager.startScan();
                    }
                }
            }
        }
        return startScan;
    }

    /**
     * Does nothing when no scan is running. Clearing the callback means only one of result or
     * timeout reaches it.
     */
    static synchronized void stopScan() {
        synchronized (WifiScanner.class) {
            if (handler != null) {
                handler.removeCallbacks(timeoutTask);
                if (receiverRegistered) {
                    receiverRegistered = false;
                    try {
                        // Thrown if the receiver is already unregistered, and ignored.
                        appContext.unregisterReceiver(scanReceiver);
                    } catch (IllegalArgumentException e) {
                    }
                }
                handler = null;
                callback = null;
                appContext = null;
            }
        }
    }
}
