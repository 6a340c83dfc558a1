/*
 * Exposes module management to other processes as a Binder service registered with
 * CoreServiceRegistry under the name "NeptuneImpl". register installs the factory, which builds a
 * new instance only for that name. getService looks the service up and converts the binder to a
 * typed INeptune through asInterface. Incoming calls are delegated to the ModuleManager singleton.
 */
package org.welmero.extention;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.text.TextUtils;

import java.util.List;

import org.bridevo.coreservice.CoreServiceRegistry;
import org.welmero.INeptune;

/**
 * Binder implementation exposed through CoreServiceRegistry under the name "NeptuneImpl".
 */
public class NeptuneBinderService extends INeptune.INeptuneStub {
    static final CoreServiceRegistry.BinderFactory STUB_FACTORY = new CoreServiceRegistry.BinderFactory() {
        @Override
        public IBinder createBinder(Context context, String name) {
            if ("NeptuneImpl".equals(name)) {
                return new NeptuneBinderService();
            }
            return null;
        }

    };

    private NeptuneBinderService() {
    }

    @Override
    public void flushCache() {
    }

    /**
     * Null or empty lists are ignored; otherwise the package names go to ModuleManager.addModules.
     */
    @Override
    public void addProcesses(List<String> packages) {
        if (packages == null || packages.isEmpty()) {
            return;
        }
        ModuleManager.getInstance().addModules(packages);
    }

    /**
     * Null or empty names are ignored; a non-empty name is passed to ModuleManager.removeModule.
     */
    @Override
    public void addProcess(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        ModuleManager.getInstance().removeModule(name);
    }

    /**
     * This method makes no null or empty check before passing the list to registerHandlers.
     */
    @Override
    public void removeProcesses(List<String> packages) {
        ModuleManager.getInstance().registerHandlers(packages);
    }

    static void register() {
        CoreServiceRegistry.register(STUB_FACTORY);
    }

    /**
     * The result is cast to INeptune. Callers such as PlanetNeptune.sendLogs check it for null
     * before use.
     */
    public static INeptune getService(Context context) {
        INeptune binder = (INeptune) CoreServiceRegistry.getService(context,
                "NeptuneImpl", new CoreServiceRegistry.BinderConverter() {
                    @Override
                    public IInterface convert(IBinder binder) {
                        return toNeptune(binder);
                    }

                    public INeptune toNeptune(IBinder binder) {
                        return NeptuneBinderService.asInterface(binder);
                    }
                }
        );

        return binder;
    }
}
