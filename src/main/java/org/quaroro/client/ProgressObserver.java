/*
 * Callbacks for a request's start, also signalled again before an asynchronous retry, progress per
 * named item, and a cancellation query.
 */
package org.quaroro.client;

public interface ProgressObserver {

    void onStart();

    void onProgress(String name, long count);

    boolean isCancelled();
}
