package org.welmero;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import org.welmero.bean.ServerConfig;
import org.welmero.download.DownloadManager;
import org.welmero.event.EventListener;

/**
 * The host's Neptune settings: app key, servers, event listener and the process it runs in.
 */
public abstract class NeptuneBaseConfig {

    private final String mainProcessName;
    private EventListener cache;

    public NeptuneBaseConfig(String mainProcessName) {
        this.mainProcessName = mainProcessName;
    }

    /** The host's event listener; built once by a(). */
    protected abstract EventListener a();

    /** The app key sent with every request. */
    public abstract String b();

    /** The servers and paths the requests go to. */
    public abstract ServerConfig c();

    /** Extra parameters for the register request. */
    public abstract Map d();

    /**
     * Throws when the key or the servers are missing, before anything is sent.
     */
    public void checkConfig(Context context) {
        if (TextUtils.isEmpty(getAppKey())) {
            throw new IllegalStateException("app key is empty");
        }
        if (c() == null) {
            throw new IllegalStateException("server config is null");
        }
    }

    public boolean isMainProcess() {
        return TextUtils.isEmpty(mainProcessName) || mainProcessName.equals(Application.getProcessName());
    }

    public synchronized EventListener getCache() {
        if (cache == null) {
            cache = a();
        }
        return cache;
    }

    public String getAppKey() {
        return b();
    }

    public Map<String, String> getExtraParams() {
        return d();
    }

    public Map<String, Integer> getDimensions() {
        return null;
    }

    /** Remote config and updates are fetched; a host may turn that off. */
    public boolean isBackupEnabled() {
        return true;
    }

    /** The APK downloader; none unless the host supplies one. */
    public DownloadManager getDownloader() {
        return null;
    }
}
