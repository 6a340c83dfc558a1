package com.inmobi.signals.wifi;

final class WifiScanner$1 implements Runnable {
    WifiScanner$1() {
    }

    /**
     * Reads the callback before stopScan clears it, then reports the timeout.
     */
    public final void run() {
        ScanCallback scanCallback = WifiScanner.callback;
        WifiScanner.stopScan();
        if (scanCallback != null) {
            scanCallback.onScanTimeout();
        }
    }
}
