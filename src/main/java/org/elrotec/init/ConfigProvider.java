package org.elrotec.init;

/**
 * What the app gives Odin: its ids, its version, remote-tunable values by key and the server URLs.
 * {@link OdinLauncher#init} takes the class and Odin creates it.
 */
public interface ConfigProvider {

    String getStoreKey();

    String getAppKey();

    String getChannel();

    int getVersion();

    boolean isEnabled();

    String getInstallId();

    String getDeviceId();

    /** The remote value under key, or defaultValue. */
    long lookup(String key, long defaultValue);

    int lookup(String key, int defaultValue);

    String lookup(String key, String defaultValue);

    String getUserUrl();

    String getDsUrl();

    String getDdUrl();
}
