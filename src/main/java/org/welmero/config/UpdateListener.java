/*
 * Callback contract for four kinds of update: a local file's content with its version, a loader
 * config bean, a global string list, and an activation result.
 */
package org.welmero.config;

import java.util.List;

import org.welmero.bean.ActivationBean;
import org.welmero.bean.RemoteConfigUpdateBean;

public interface UpdateListener {
    /**
     * 通知本地配置更新
     * @param remoteFlowSource 更新的本地配置内容
     * @param version 更新后的版本号
     */
    void onFileUpdate(String remoteFlowSource, String version);
    /**
     * 通知loader配置更新
     * @param remoteFlowSource 更新的配置内容
     */
    void onRemoteConfigUpdate(RemoteConfigUpdateBean remoteFlowSource);
    /**
     * 通知全局配置更新
     * @param globalConfig 更新的配置内容
     */
    void onRemoteGlobalConfigUpdate(List<String> globalConfig);
    /**
     * 激活结果回调
     * @param activationBean 激活结果
     */
    void onActivateSuccess(ActivationBean activationBean);
    /**
     * Empty bodies for all four callbacks, so a caller can extend it and override only the ones it
     * needs.
     */
    class Adapter implements UpdateListener{
        @Override
        public void onFileUpdate(String fileName, String version) {
        }
        @Override
        public void onRemoteConfigUpdate(RemoteConfigUpdateBean flow) {
        }
        @Override
        public void onRemoteGlobalConfigUpdate(List<String> globalConfig) {
        }
        @Override
        public void onActivateSuccess(ActivationBean activationBean) {
        }
    }
}
