package odin.core;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import org.elrotec.init.ConfigProvider;
import org.elrotec.init.OdinService;

/**
 * Starts Odin with the app's config and serves OdinService's start commands.
 */
public class ServiceBridge {

    private final Service service;

    public ServiceBridge(Service service) {
        this.service = service;
    }

    /**
     * Creates the app's config, keeps it in the processor and starts OdinService.
     */
    public static void startWithConfig(Application application, Class<? extends ConfigProvider> configClass) {
        ConfigProvider config;
        try {
            config = configClass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create " + configClass.getName(), e);
        }
        OdinProcessor.setInstance(new OdinProcessor(config));
        application.startService(new Intent(application, OdinService.class));
    }

    /** The service keeps running while Odin is initialized, and stops when it is not. */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (OdinProcessor.getInstance() == null) {
            service.stopSelf(startId);
            return Service.START_NOT_STICKY;
        }
        return Service.START_STICKY;
    }
}
