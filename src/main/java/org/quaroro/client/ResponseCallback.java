package org.quaroro.client;

/**
 * Receives the outcome of Client.enqueue.
 */
public interface ResponseCallback<T> {

    void onResult(Result<T> result);

    void onError(Exception e);
}
