/*
 * Base for download back ends. Subclasses enqueue, query and cancel downloads and supply their own
 * status codes, while this class fans events out to registered DownloadReporter listeners.
 * Registration and the per-event copy of the listener list are synchronized, and every notify
 * method loops over that copy, so a reporter can add or remove reporters inside a callback. On
 * success it also looks up the package owning the download id in preferences and, if it finds one,
 * sends a broadcast before telling reporters. It can also prune old files from its download
 * directory.
 */
package org.welmero.download;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bridevo.prefs.PrefsValues;
import org.welmero.extention.PlanetNeptune;
import org.welmero.storage.UpdateRecordStore;

public abstract class DownloadManager {
    public static final String ACTION_DOWNLOAD_SUCCESS = "com.gpkaz.action.download.success";

    /**
     * Touched only inside the synchronized methods below, which all lock this manager.
     */
    private List<DownloadReporter> reporters = new ArrayList<>();

    public synchronized boolean addReporter(DownloadReporter reporter) {
        // A null reporter is refused and returns false. Duplicates are not checked, so a reporter
        // added twice is called twice for each event.
        return reporter != null && reporters.add(reporter);
    }

    public synchronized boolean removeReporter(DownloadReporter reporter) {
        // ArrayList.remove drops only the first matching occurrence of the reporter.
        return reporters.remove(reporter);
    }

    /**
     * Copies under the lock so callbacks run outside it and a list change during delivery cannot
     * throw ConcurrentModificationException.
     */
    private synchronized Collection<DownloadReporter> snapshotReporters() {
        return new ArrayList<>(reporters);
    }

    public final void notifyStartDownloadPrepared(long downloadId, String pkg) {
        for (DownloadReporter reporter : snapshotReporters()) {
            reporter.onStartDownloadPrepared(downloadId, pkg);
        }
    }

    protected final void notifyDownloadCreate(long downloadId) {
        for (DownloadReporter reporter : snapshotReporters()) {
            reporter.onDownloadCreate(downloadId);
        }
    }

    protected final void notifyDownloadStart(long downloadId) {
        for (DownloadReporter reporter : snapshotReporters()) {
            reporter.onDownloadStart(downloadId);
        }
    }

    protected final void notifyDownloadFailed(long downloadId, String errorCode) {
        for (DownloadReporter reporter : snapshotReporters()) {
            reporter.onDownloadFailed(downloadId, errorCode);
        }
    }

    protected final void notifyDownloadPaused(long downloadId) {
        for (DownloadReporter reporter : snapshotReporters()) {
            reporter.onDownloadPaused(downloadId);
        }
    }

    protected final void notifyDownloadOnWait(long downloadId, int status) {
        for (DownloadReporter reporter : snapshotReporters()) {
            reporter.onDownloadOnWait(downloadId, status);
        }
    }

    /**
     * The broadcast goes out first, limited by setPackage to this app, and carries the package
     * name in the "pkg" extra. When no package matches the id, no broadcast is sent, but reporters
     * are still told.
     */
    protected final void notifyDownloadSuccess(long downloadId, String fileName) {
        Context applicationContext = PlanetNeptune.getAppContext();
        String pkgName = findPackageNameById(applicationContext, downloadId);
        if (!TextUtils.isEmpty(pkgName)) {
            Intent complete = new Intent(ACTION_DOWNLOAD_SUCCESS);
            complete.putExtra("pkg", pkgName);
            complete.setPackage(applicationContext.getPackageName());
            applicationContext.sendBroadcast(complete);
        }

        for (DownloadReporter reporter : snapshotReporters()) {
            reporter.onDownloadSuccess(downloadId, fileName);
        }
    }

    protected final void notifyProgressChanged(long downloadId, long downloadSize, long totalSize) {
        for (DownloadReporter reporter : snapshotReporters()) {
            reporter.onProgressChanged(downloadId, downloadSize, totalSize);
        }
    }

    public abstract long enqueue(Context context, String pkg, String versionCode, String url,
                                 boolean allowOverMobile, boolean isCheck);

    public abstract long enqueue(Context context, String pkg, String versionCode, String url,
                                 String name, boolean allowOverMobile, boolean isCheck);

    public abstract boolean isDownloading(Context context, long id);

    protected abstract boolean isDownloaded(Context context, long id);

    public abstract void cancel(Context context, long id);

    public abstract int queryDownloadStatus(Context context, long id);

    public abstract File queryDownloadLocalFile(Context context, long id);

    public abstract boolean isDownloading(int status);

    public abstract int statusStart();

    public abstract int statusPause();

    public abstract int statusFinish();

    public abstract int statusFailed();

    /**
     * Builds the external storage path /download/ plus the app's package name, ending with a
     * slash.
     */
    public String getNeptuneDownloadDir(Context appContext) {
        return Environment.getExternalStorageDirectory() + "/download/" + appContext.getPackageName() + "/";
    }

    /**
     * Returns false when the directory is missing or cannot be listed. Otherwise it returns true,
     * even if some deletions failed.
     */
    public boolean clearUnUsedFiles(Context context) {
        File file = new File(getNeptuneDownloadDir(context));
        if (!file.isDirectory() || !file.exists()) {
            return false;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return false;
        }

        // Keeps .bdl files; anything else older than 15 days is deleted.
        for (File file1 : files) {
            if (file1 == null) {
                continue;
            }
            int dotIndex = file1.getName().lastIndexOf('.');
            // The extension is compared case-insensitively, so "a.BDL" is kept. A name with no dot
            // has dotIndex -1 and is not treated as bdl.
            final boolean isBdl = dotIndex > -1 && file1.getName().substring(dotIndex).toLowerCase().equals(".bdl");

            if (isBdl) {
                continue;
            }
            // Age is measured from lastModified. A file last changed 16 days ago is deleted, while
            // one changed 14 days ago stays.
            long delayIfOld = TimeUnit.DAYS.toMillis(15);
            if (System.currentTimeMillis() - file1.lastModified() > delayIfOld) {
                try {
                    org.c.a.device.FileUtils.delete(file1);
                } catch (IOException e) {
                }
            }
        }
        return true;
    }

    /**
     * Walks the stored package list and returns the first package whose versioned preferences hold
     * this id under "id". A package with no stored id reads as -1. Returns null when nothing
     * matches or when the list is absent.
     */
    private synchronized String findPackageNameById(Context applicationContext, long downloadId) {
        String pkgName = null;
        final List<String> pkgs = PrefsValues.getStringList(applicationContext, "bv",
                "a_a");
        if (pkgs != null) {
            for (String s : pkgs) {
                long id = PrefsValues.getLong(applicationContext, UpdateRecordStore.getVersionedKey(s),
                        "id", -1L);
                if (id == downloadId) {
                    pkgName = s;
                    break;
                }
            }
        }
        return pkgName;
    }
}
