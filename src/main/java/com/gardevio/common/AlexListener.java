package com.gardevio.common;

/**
 * The host's listener that a daemon is started with. The daemons only hand it on.
 */
public interface AlexListener {
}
