package app.crash;

import android.content.Context;

import app.util.FileUtils;

import crash.upload.UploadBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Reports waiting in the crash folder: zips of earlier crashes and native log records.
 */
public class CrashLogs {

    /** Files older than this are dropped unsent. */
    static final long MAX_AGE = 7L * 24 * 3600 * 1000;
    /** At most this many zips and this many logs are kept, the newest. */
    static final int MAX_FILES = 10;

    public static List<File> listZipFiles(Context context) {
        List<File> zips = new ArrayList<File>();
        for (File file : list(CrashDirs.root(context))) {
            if (file.getName().endsWith(".zip")) {
                zips.add(file);
            }
        }
        return zips;
    }

    public static List<File> listLogFiles(Context context) {
        return list(CrashDirs.logsDir(context));
    }

    public static void pruneZips(Context context) {
        prune(listZipFiles(context));
    }

    public static void pruneLogs(Context context) {
        prune(listLogFiles(context));
    }

    /** Deletes the leftovers of a report (all but the zips and the folders). */
    public static void clearCrashFiles(Context context) {
        for (File file : list(CrashDirs.root(context))) {
            if (!file.getName().endsWith(".zip")) {
                file.delete();
            }
        }
    }

    /** Packs the report into the zip, to be sent later. */
    public static void saveReport(Context context, CrashReport report, File zip) {
        CrashDirs.ensureDirs(context);
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
            InputStream in = new FileInputStream(report.file());
            try {
                out.putNextEntry(new ZipEntry(report.file().getName()));
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                out.closeEntry();
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            zip.delete();
        }
    }

    /** The log records' bytes, oldest first; remove() deletes the record last returned. */
    public static Iterator<byte[]> reportIterator(Context context, UploadBean bean) {
        final List<File> logs = listLogFiles(context);
        Collections.sort(logs, BY_AGE);
        return new Iterator<byte[]>() {
            private int next;

            @Override
            public boolean hasNext() {
                return next < logs.size();
            }

            @Override
            public byte[] next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                try {
                    return FileUtils.readFile(logs.get(next++));
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            public void remove() {
                logs.get(next - 1).delete();
            }
        };
    }

    private static final Comparator<File> BY_AGE = new Comparator<File>() {
        @Override
        public int compare(File a, File b) {
            return Long.compare(a.lastModified(), b.lastModified());
        }
    };

    private static List<File> list(File dir) {
        List<File> files = new ArrayList<File>();
        File[] all = dir.listFiles();
        if (all != null) {
            for (File file : all) {
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    private static void prune(List<File> files) {
        Collections.sort(files, Collections.reverseOrder(BY_AGE));
        long oldest = System.currentTimeMillis() - MAX_AGE;
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            if (i >= MAX_FILES || file.lastModified() < oldest) {
                file.delete();
            }
        }
    }
}
