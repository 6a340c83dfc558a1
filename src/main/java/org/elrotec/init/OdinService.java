/*
 * Android Service that hands each start command to a ServiceBridge built around itself and answers
 * every bind with an empty local Binder.
 */
package org.elrotec.init;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import odin.core.ServiceBridge;

public class OdinService extends Service {

    /**
     * Created with the service instance itself, so the bridge exists before any lifecycle callback
     * runs.
     */
    private final ServiceBridge delegate = new ServiceBridge(this);

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return delegate.onStartCommand(intent, flags, startId);
    }

    /**
     * Declares no methods, so a bound client gets a handle but no callable interface.
     */
    private static class LocalBinder extends Binder {}

}
