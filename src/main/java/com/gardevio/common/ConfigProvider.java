package com.gardevio.common;

/**
 * The host's switches for the keep-alive modules.
 */
public interface ConfigProvider {
    boolean getBoolean(String key);
}
