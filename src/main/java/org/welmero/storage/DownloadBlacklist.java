package org.welmero.storage;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import org.bridevo.prefs.PrefsStore;

/**
 * Downloads that must not run (packages another app reported as installed), kept in prefs.
 */
public class DownloadBlacklist {

    private static DownloadBlacklist instance;

    private final Context context;

    private DownloadBlacklist(Context context) {
        this.context = context;
    }

    public static synchronized DownloadBlacklist getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadBlacklist(context.getApplicationContext());
        }
        return instance;
    }

    public static TaskKey createKeyFromFields(String pkg, String signature, int versionCode) {
        return new TaskKey(pkg + ':' + signature + ':' + versionCode);
    }

    public synchronized void addToBlacklist(TaskKey key) {
        Set<String> keys = keys();
        keys.add(key.value);
        PrefsStore.putStringSet(context, "dl_black", "keys", keys);
    }

    public synchronized void removeFromBlacklist(TaskKey key) {
        Set<String> keys = keys();
        keys.remove(key.value);
        PrefsStore.putStringSet(context, "dl_black", "keys", keys);
    }

    public synchronized boolean contains(TaskKey key) {
        return keys().contains(key.value);
    }

    private Set<String> keys() {
        Set<String> held = PrefsStore.getStringSet(context, "dl_black", "keys");
        return held == null ? new HashSet<String>() : new HashSet<>(held);
    }

    public static class TaskKey {
        final String value;

        TaskKey(String value) {
            this.value = value;
        }
    }
}
