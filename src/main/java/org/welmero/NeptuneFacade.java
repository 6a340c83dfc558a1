package org.welmero;

import android.app.Application;
import android.content.Context;

import com.gardevio.registry.DaemonRegistry;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.welmero.config.UpdateListener;
import org.welmero.extention.PlanetNeptune;

/**
 * The host's entry to Neptune: install in attachBaseContext, configure in onCreate, enable after
 * consent.
 */
public class NeptuneFacade {

    /** Module names given before install; handed on once the service is up. */
    private static final List<String> pendingNames = new ArrayList<>();

    public static void init(Application application) {
        PlanetNeptune.preInstall(application);
    }

    public static void addProcessNames(String[] names) {
        synchronized (pendingNames) {
            pendingNames.addAll(Arrays.asList(names));
        }
    }

    public static void initWithConfig(Application application, NeptuneBaseConfig config) {
        PlanetNeptune.install(application, config);
        List<String> names;
        synchronized (pendingNames) {
            names = new ArrayList<>(pendingNames);
            pendingNames.clear();
        }
        PlanetNeptune.sendLogs(names);
    }

    public static void setRemoteConfigListener(UpdateListener listener) {
        PlanetNeptune.addListener(listener);
    }

    /** After consent: the sub-modules may start, and the agree signal goes out. */
    public static void setEnabled(Context context, boolean enabled) {
        PlanetNeptune.setDebug(context, enabled);
    }

    /** The main activity started (org.welmero.b_2.a()): activation check and due tasks follow. */
    public static void sendActivityStart() {
        PlanetNeptune.sendActivityStart();
    }

    /** An instance of the named class through its no-argument constructor, or null. */
    public static Object createInstance(String className) {
        try {
            Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Throwable e) {
            return null;
        }
    }

    /** The sub-services that wait for consent: com.gardevio's keep-alive daemons. */
    public static void initServices(Context context) {
        DaemonRegistry.start(context);
    }
}
