package org.quaroro.client;

/**
 * Told once of each request that a Client ran.
 */
public interface MetricsListener {

    void onMetrics(RequestMetrics metrics);
}
