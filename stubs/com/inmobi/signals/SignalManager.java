// Stand-in for the InMobi ad SDK's signal manager (outside code): holds the signal settings in force.
package com.inmobi.signals;

public final class SignalManager {
    private static final SignalManager instance = new SignalManager();
    public final SignalConfig config = new SignalConfig();

    public static SignalManager getInstance() {
        return instance;
    }
}
