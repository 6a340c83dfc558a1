/*
 * Reacts to remote config updates. After the adapter's own handling, it walks the update's modules
 * and passes each one named g_trade_game_app_v1, in any letter case, to handleModule. A null bean,
 * a null module list, null entries and unnamed modules are skipped. The file update and activation
 * callbacks do nothing.
 */
package com.sylatec;

import android.text.TextUtils;

import java.util.List;

import org.welmero.bean.ActivationBean;
import org.welmero.bean.RemoteConfigUpdateBean;

public class RemoteConfigListener extends org.welmero.config.UpdateListener.Adapter {

    @Override
    public void onRemoteConfigUpdate(RemoteConfigUpdateBean bean) {
        // The base adapter's handling runs before this class looks at the bean.
        super.onRemoteConfigUpdate(bean);
        handleRemoteConfig(bean);
    }

    private void handleRemoteConfig(RemoteConfigUpdateBean updateBean) {
        if (updateBean == null) {
            return;
        }
        List<RemoteConfigUpdateBean.ModuleBean> modules = updateBean.modules;
        if (modules == null) {
            return;
        }
        for (RemoteConfigUpdateBean.ModuleBean m: modules) {
            if (m == null || TextUtils.isEmpty(m.name))
            {
                continue;
            }
            // The match ignores case, and if that module appears more than once, each copy is
            // passed on separately.
            if ("g_trade_game_app_v1".equalsIgnoreCase(m.name)) {
                handleModule(m);
            }
        }
    }

    private void handleModule(RemoteConfigUpdateBean.ModuleBean moduleBean) {
        List<RemoteConfigUpdateBean.ConfigUpdateBean> configUpdates = moduleBean.configs;
        if(configUpdates == null || configUpdates.isEmpty()) {
            return;
        }
        // 逐项配置目前不做处理
        for (RemoteConfigUpdateBean.ConfigUpdateBean update: configUpdates) {
        }
    }

    @Override
    public void onFileUpdate(String name, String filePath) {
    }

    @Override
    public void onActivateSuccess(ActivationBean bean) {
    }

}
