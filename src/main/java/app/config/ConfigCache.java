/*
 * Holds configuration values in three layers and reads them back in a fixed order: an in-memory
 * map, then values stored per module in preference slots, then the registered ConfigAccessor
 * sources themselves. sync registers an accessor and copies a module's values into a preference
 * slot whenever the accessor reports a larger version than the one last stored, then records the
 * new version. fetch walks the layers and returns the first value the supplied parser accepts, so
 * subclasses only have to supply the typed getters. The map is guarded by this object's monitor
 * and the listener set by its own.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bridevo.prefs.PrefsStore;
import org.welmero.config.ConfigAccessor;
import org.welmero.extention.PlanetNeptune;

public abstract class ConfigCache {

    public interface ValueParser<T> {

        T parse(String value);
    }


    /**
     * In-memory entries win over stored and accessor values in fetch; access goes through the
     * synchronized put, get and remove.
     */
    private final HashMap<String, String> map = new HashMap<>(200);
    /**
     * Every accessor ever passed to sync, null included; fetch iterates over a copy so it does not
     * hold this lock while calling out.
     */
    private final Set<ConfigAccessor> listeners = new HashSet<>(4);
    private byte[] syncLock =  new byte[0];
    /**
     * True only while a sync holds syncLock; volatile so isSyncing sees the change from other
     * threads.
     */
    private volatile boolean syncing = false;

    public synchronized void put(String key, String value) {
        map.put(key, value);
    }

    public synchronized String get(String key) {
        return map.get(key);
    }

    public synchronized String remove(String key) {
        return map.remove(key);
    }

    /**
     * 删除模块配置项
     */
    public void removeEntry(Context context, String slot, String key) {
        // Clears the in-memory entry first so fetch cannot return it, then deletes the key from
        // the named preference slot.
        remove(key);
        PrefsStore.remove(context, slot, key);
    }

    /**
     * 存储配置值
     */
    public void storeValue(Context context, String key, String value) {
        // 删除内部缓存
        remove(value);
        PrefsStore.putString(context, key, value);
    }

    /**
     * 批量配置保存
     */
    public void sync(Context context, ConfigAccessor configAccessor) {
        // Registered before the null check, so a null accessor is added as well; fetch skips it.
        synchronized (listeners) {
            listeners.add(configAccessor);
        }
        synchronized (syncLock) {
            syncing = true;
            if (configAccessor != null) {
                String[] configs = configAccessor.getKeys();
                // One editor collects the version updates for all modules and is applied once at
                // the end, after every slot write.
                SharedPreferences.Editor editor = ConfigPrefs.getPrefs(context).edit();
                for (String module : configs) {
                    // Lower-cased with Locale.US so version keys and slot assignments do not
                    // depend on the device locale.
                    module = module.toLowerCase(Locale.US);
                    long lastVersionCode = ConfigPrefs.getVersionCode(context, module, 0);
                    long versionCode = configAccessor.getLength(module);
                    // Only newer versions are copied: stored 3 and reported 5 copies the module
                    // and records 5, while equal versions skip it. An unknown module reads as 0,
                    // so any positive version triggers a first copy.
                    if (lastVersionCode < versionCode) {
                        String[] keys = configAccessor.getStrings(module);
                        String prefName = ConfigPrefs.getModuleSlot(context, module);
                        Map<String, String> newConfigs = new HashMap<>();
                        for (String key : keys) {
                            String value = configAccessor.getString(key);
                            // Null values are left out, so an existing stored value for that key
                            // stays in place.
                            if (value != null) {
                                newConfigs.put(key, value);
                            }
                        }
                        if (!newConfigs.isEmpty()) {
                            PrefsStore.putAll(context, prefName, newConfigs);
                        }
                        // Recorded even when nothing was copied, so the module is not copied again
                        // until its version grows.
                        ConfigPrefs.putVersionCode(editor, module, versionCode);
                    }
                }
                editor.apply();
            }
            syncing = false;
        }
    }

    /**
     * Returns the first value that is non-empty and parses without an exception, trying the memory
     * map, then the stored slots, then each registered accessor in set order. A value that fails
     * to parse falls through to the next layer, and null comes back when nothing matches, which
     * the typed getters turn into their defaults.
     */
    protected <T> T fetch(String key, ValueParser<T> parser) {
        Context context = PlanetNeptune.getAppContext();
        String localPut = get(key);
        if (!TextUtils.isEmpty(localPut)) {
            try {
                return parser.parse(localPut);
            } catch (Exception ignored) {
            }
        }
        String local = ConfigPrefs.findStoredValue(context, key);
        if (!TextUtils.isEmpty(local)) {
            try {
                return parser.parse(local);
            } catch (Exception ignored) {
            }
        }
        Set<ConfigAccessor> clients;
        synchronized (listeners) {
            // Copy taken under the lock so accessors are called without holding it, and sync can
            // register new ones meanwhile.
            clients = new HashSet<>(listeners);
        }
        for (ConfigAccessor configAccessor : clients) {
            if (configAccessor == null) {
                continue;
            }
            String value = configAccessor.getString(key);
            if (!TextUtils.isEmpty(value)) {
                try {
                    return parser.parse(value);
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    public abstract String getString(String key, String defValue);

    public abstract long getLong(String key, long defValue);

    public abstract double getDouble(String key, double defValue);

    public boolean isSyncing() {
        return syncing;
    }
}
