// Stand-in for the InMobi ad SDK's wifi scan callback (outside code): a scan's results or its timeout.
package com.inmobi.signals.wifi;

import java.util.List;

public interface ScanCallback {
    void onScanResults(List<WifiAccessPoint> results);

    void onScanTimeout();
}
