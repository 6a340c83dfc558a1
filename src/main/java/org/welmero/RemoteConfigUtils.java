package org.welmero;

import android.os.RemoteException;

import app.config.ConfigAccess;
import app.config.RemoteConfigService;

/**
 * Remote config values for the host: the fetched value of a key, else the default. Reads go
 * through the process's config service, which serves ConfigAccess.
 */
public class RemoteConfigUtils {

    public static int a(String key, int defValue) {
        return (int) a(key, (long) defValue);
    }

    public static long a(String key, long defValue) {
        INeptuneRemoteConfig service = RemoteConfigService.getService();
        if (service == null) {
            return ConfigAccess.getInstance().getLong(key, defValue);
        }
        try {
            return service.getLong(key, defValue);
        } catch (RemoteException e) {
            return defValue;
        }
    }

    public static String a(String key, String defValue) {
        INeptuneRemoteConfig service = RemoteConfigService.getService();
        if (service == null) {
            return ConfigAccess.getInstance().getString(key, defValue);
        }
        try {
            return service.getString(key, defValue);
        } catch (RemoteException e) {
            return defValue;
        }
    }

    public static int getRemoteInt(String key, int defValue) {
        return a(key, defValue);
    }
}
