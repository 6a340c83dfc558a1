/*
 * Exposes the configuration cache's typed getters through a binder interface so other components
 * can read the same values. register installs a factory that builds the service only for its own
 * name. getService asks the registry for that name and converts the returned binder to the
 * interface. Each getter delegates straight to the shared cache.
 */
package app.config;

import android.content.Context;
import android.os.IBinder;

import org.bridevo.coreservice.CoreServiceRegistry;
import org.welmero.INeptuneRemoteConfig;
import org.welmero.extention.PlanetNeptune;

public class RemoteConfigService extends INeptuneRemoteConfig.RemoteConfigStub {

    private static final CoreServiceRegistry.BinderFactory serviceFactory =
            new CoreServiceRegistry.BinderFactory() {
        @Override
        public IBinder createBinder(Context context, String name) {
            // Any other requested name gets null from this factory.
            if ("NeptuneRemoteConfigImpl".equals(name)) {
                return new RemoteConfigService();
            }
            return null;
        }
    };

    /**
     * Private, so instances come only from the factory.
     */
    private RemoteConfigService() {
    }

    public static INeptuneRemoteConfig getService() {
        return CoreServiceRegistry.getService(PlanetNeptune.getAppContext(),
                "NeptuneRemoteConfigImpl",
                new CoreServiceRegistry.InterfaceConverter<INeptuneRemoteConfig>() {
            @Override
            public INeptuneRemoteConfig convert(IBinder binder) {
                return asInterface(binder);
            }
        });
    }

    public static void register() {
        CoreServiceRegistry.register(serviceFactory);
    }

    @Override
    public String getString(String key, String defValue) {
        return ConfigAccess.getInstance().getString(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return ConfigAccess.getInstance().getLong(key, defValue);
    }

    @Override
    public double getDouble(String key, double defValue) {
        return ConfigAccess.getInstance().getDouble(key, defValue);
    }

}
