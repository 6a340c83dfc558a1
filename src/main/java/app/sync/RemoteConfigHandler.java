package app.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.util.Locale;
import java.util.Map;

import app.config.ConfigAccess;
import app.config.ConfigPrefs;
import org.bridevo.prefs.PrefsStore;
import org.bridevo.prefs.PrefsValues;
import org.welmero.bean.RemoteConfigUpdateBean;
import org.welmero.extention.CloudActionReceiver;

/**
 * 应用配置数据，broadcast变更模块信息
 */
public class RemoteConfigHandler {

    public static void applyRemoteConfig(Context context, RemoteConfigUpdateBean parsed) {
        PrefsValues.setString(context, "neptune", "rc_token", parsed.name);

        SharedPreferences prefs = ConfigPrefs.getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();

        for (RemoteConfigUpdateBean.ModuleBean module : parsed.modules) {
            // Module names are lower-cased with a fixed locale so keys do not change with the
            // device language.
            String lower = module.name.toLowerCase(Locale.US);
            // A missing stored value counts as 3600, so a module value of 3600 is never written.
            int oldValue = ConfigPrefs.getIntValue(context, lower, 3600);
            if (module.size != oldValue) {
                ConfigPrefs.putIntValue(editor, lower, module.size);
            }
            ConfigPrefs.putVersionCode(editor, lower, module.stamp);
            String slot = ConfigPrefs.getModuleSlot(context, lower);
            Map<String, String> diff = new ArrayMap<>();
            for (RemoteConfigUpdateBean.ConfigUpdateBean entry : module.configs) {
                int action = entry.value;
                String key = entry.name;
                String value = entry.label;
                // Action -1 writes to the global config, 1 removes from the module slot, and any
                // other action merges into the slot.
                if (action == -1) {
                    if (!TextUtils.isEmpty(value)) {
                        ConfigAccess.getInstance().put(key, value);
                    }
                } else if (action == 1) {
                    ConfigAccess.getInstance().removeEntry(context, slot, key);
                } else {
                    // any other action is merged into the module's slot
                    if (!TextUtils.isEmpty(value)) {
                        diff.put(key, value);
                    }
                }
            }
            // An empty merge skips the store write.
            if (!diff.isEmpty()) {
                PrefsStore.putMap(context, slot, diff);
            }
        }

        // All editor writes are committed together and asynchronously after the loop.
        editor.apply();

        // No broadcast is sent when the update carries no modules.
        if (parsed.modules.size() > 0) {
            CloudActionReceiver.broadcastRemoteConfig(context, parsed);
        }
    }
}
