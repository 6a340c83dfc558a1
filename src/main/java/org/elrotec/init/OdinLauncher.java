package org.elrotec.init;

import android.app.Application;
import android.support.annotation.MainThread;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import odin.constants.Constants;
import odin.core.GpuInfoTracker;
import odin.core.ServiceBridge;

public class OdinLauncher {

    private static AtomicBoolean initialized = new AtomicBoolean(false);
    private static AtomicBoolean installed = new AtomicBoolean(false);


    /**
     * Installs the SDK; must run before {@link #init(Application, Class)}. Repeated calls are ignored.
     */
    public static void install(Application application) {
        // getAndSet makes install idempotent even when called from several threads; only the first
        // call starts GPU tracking.
        if(installed.getAndSet(true)) return;
        GpuInfoTracker.startTracking(application);
    }

    /**
     * Initializes the SDK once. In debug builds {@link #install(Application)} must have been called first.
     */
    @MainThread
    public static void init(Application application, Class<? extends ConfigProvider> configClass) {

        // The install-before-init order is enforced only in debug builds; release builds continue
        // without install.
        if(Constants.DEBUG && !installed.get()){
            throw new IllegalStateException("You must first invoke Odin.install() in Application before Odin.init()");
        }

        // The flag is set before ServiceBridge starts, so a second call is ignored even while the
        // first is still running.
        if(initialized.getAndSet(true)) {
            if(Constants.DEBUG) Log.e("Odin", "init: 重复初始化");
            return;
        }

        ServiceBridge.startWithConfig(application, configClass);
    }

    /**
     * whether initialized
     * @return
     */
    public static boolean isInitialized(){
        return initialized.get();
    }

}
