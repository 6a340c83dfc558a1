/*
 * Holds the hosts and paths for activation, profile update and app update, plus a public key. The
 * constructor checks them once, so an instance only exists when all six values are set. The key is
 * fixed inside the constructor rather than passed in.
 */
package org.welmero.bean;

import android.text.TextUtils;

public class ServerConfig {
    public final String activateHost;
    public final String updateHost;
    public final String activateServerPath;
    public final String profileUpdatePath;
    public final String appUpdatePath;
    public final String publicKey;

    public ServerConfig(String activateHost,
                        String updateHost,
                        String activateServerPath,
                        String profileUpdatePath,
                        String appUpdatePath) {
        // Assigned before validate runs, so its emptiness check passes as long as this literal
        // stays non-empty.
        this.publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC0LRlZ4Mu509DYALAmq8raPuaO3968hrw9ydHrl1OIRUmGN/5Wihe/1F0j/l83YnUQNlBXOdyFTw4aJS7pO7npZ7K6uBh8SMpQWH4ZrVatSKMk2KcuqqfHXwEcdxVwp42Clvr9cSml+QR/MJSoey1wbHoEFEvhZWD8TI3hoXlsgQIDAQAB";
        this.activateHost = activateHost;
        this.activateServerPath = activateServerPath;
        this.profileUpdatePath = profileUpdatePath;
        this.appUpdatePath = appUpdatePath;
        this.updateHost = updateHost;

        validate();
    }

    /**
     * Throws IllegalStateException at the first value that is null or empty, checked in the order
     * below. The two hosts are also rejected while they still contain an unformatted "%d".
     */
    private void validate() {
        if (TextUtils.isEmpty(activateHost) || activateHost.contains("%d")) {
            throw new IllegalStateException("activateHost is wrong");
        }
        if (TextUtils.isEmpty(updateHost) || updateHost.contains("%d")) {
            throw new IllegalStateException("updateHost is wrong");
        }
        if (TextUtils.isEmpty(activateServerPath)) {
            throw new IllegalStateException("activateServerPath is null");
        }
        if (TextUtils.isEmpty(appUpdatePath)) {
            throw new IllegalStateException("appUpdatePath is null");
        }
        if (TextUtils.isEmpty(profileUpdatePath)) {
            throw new IllegalStateException("profileUpdatePath is null");
        }
        if (TextUtils.isEmpty(publicKey)) {
            throw new IllegalStateException("publicKey is null");
        }
    }
}
