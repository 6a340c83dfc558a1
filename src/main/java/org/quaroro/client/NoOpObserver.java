/*
 * ProgressObserver that ignores start and progress events and never reports cancellation.
 */
package org.quaroro.client;

public class NoOpObserver implements ProgressObserver{
    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(String name, long count) {

    }

    @Override
    public boolean isCancelled() {
        return false;
    }
}
