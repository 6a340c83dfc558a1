package com.gardevio.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The sticky service a daemon's wake-up starts, so that the app's process keeps running.
 */
public class KeepAliveServices extends Service {

    public static void start(Context context) {
        context.startService(new Intent(context, KeepAliveServices.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
