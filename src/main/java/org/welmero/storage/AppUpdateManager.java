package org.welmero.storage;

import android.content.Context;

import java.io.File;
import java.util.List;

import org.bridevo.prefs.PrefsValues;
import org.welmero.bean.ConfigSnapshot.ConfigEntry;
import org.welmero.download.DownloadManager;
import org.welmero.extention.PlanetNeptune;

/**
 * The app downloads an update list names, run through the host's downloader (none unless the
 * config supplies one). A download's id is kept in the package's versioned-key file.
 */
public class AppUpdateManager {

    private static AppUpdateManager instance;

    private final Context context;

    private AppUpdateManager(Context context) {
        this.context = context;
    }

    public static synchronized AppUpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppUpdateManager(context.getApplicationContext());
        }
        return instance;
    }

    private static DownloadManager downloader() {
        return PlanetNeptune.getInstance().getConfig().getDownloader();
    }

    public File getDownloadedFile(String name) {
        DownloadManager manager = downloader();
        return manager == null ? null : new File(manager.getNeptuneDownloadDir(context), name);
    }

    /** Starts the download of each recorded package that has none yet and is not blacklisted. */
    public void startPending(boolean allowOverMobile, String from) {
        DownloadManager manager = downloader();
        List<String> pkgs = PrefsValues.getStringList(context, "bv", "a_a");
        if (manager == null || pkgs == null) {
            return;
        }
        for (String pkg : pkgs) {
            ConfigEntry entry = UpdateRecordStore.loadAppInfo(context, pkg);
            String file = UpdateRecordStore.getVersionedKey(pkg);
            if (entry == null || PrefsValues.getLong(context, file, "id", -1L) != -1L
                    || DownloadBlacklist.getInstance(context).contains(DownloadBlacklist.createKeyFromFields(
                    pkg, UpdateRecordStore.computeSignature(entry), entry.versionCode))) {
                continue;
            }
            long id = manager.enqueue(context, pkg, String.valueOf(entry.versionCode), entry.downloadUrl,
                    allowOverMobile, false);
            PrefsValues.putLong(context, file, "id", id);
            manager.notifyStartDownloadPrepared(id, pkg);
        }
    }

    public void cancelDownload(Context context, String pkg) {
        DownloadManager manager = downloader();
        long id = PrefsValues.getLong(context, UpdateRecordStore.getVersionedKey(pkg), "id", -1L);
        if (manager != null && id != -1L) {
            manager.cancel(context, id);
        }
    }
}
