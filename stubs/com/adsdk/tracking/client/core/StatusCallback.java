// Stand-in for the measurement SDK's status callback (outside code): told when the remote status turns on.
package com.adsdk.tracking.client.core;

interface StatusCallback {
    void onEnabled();
}
