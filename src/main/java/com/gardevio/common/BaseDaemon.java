package com.gardevio.common;

/**
 * Base of the daemon modules; keeps why the last start failed.
 */
public abstract class BaseDaemon implements IGardevioDaemon {
    private String error;

    protected void setError(String error) {
        this.error = error;
    }
}
