/*
 * Stores ConfigItem records as compressed files in an "UpdateQueue" directory and later turns them
 * into file downloads. writeQueueItem names each file by the MD5 of key plus label, so writing the
 * same pair again replaces the earlier entry. processQueue parses each file, deletes it on success
 * and hands the rebuilt item to scheduleUpdate. scheduleUpdate resolves the label to a directory,
 * ignores targets that resolve outside it, and calls FileDownloader only when the item's timestamp
 * exceeds the number read from the existing file.
 */
package org.welmero.storage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.a.a_2;

import app.message.ResponseParser;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.c.a.device.FileUtils;
import org.c.a.device.Hashing;
import org.common.base.device.HexUtils;
import org.bridevo.datacache.CompressedDataLoader;
import org.bridevo.datacache.CompressedDataWriter;
import org.bridevo.storage.StorageLocator;
import org.welmero.bean.ConfigSnapshot.ConfigItem;
import org.welmero.download.FileDownloader;

public class UpdateQueueHelper {

    public static final Set<String> validDirTypes = new HashSet<>();

    static {
        validDirTypes.add("file");
        validDirTypes.add("external");
    }

    // label has the form "<type>:<name>"; an empty label means the internal files directory
    @Nullable
    public static File getDirectory(Context context, String label) {
        File dir;
        if (TextUtils.isEmpty(label)) {
            dir = context.getFilesDir();
        } else {
            String[] values = label.split(":", 2);
            // A "file" prefix matches whatever follows it. The external branch is taken only for
            // the exact label "external:neptunePlus". Any other label gives null, and
            // scheduleUpdate then does nothing.
            if ("file".equals(values[0])) {
                dir = context.getFilesDir();
            } else if ("external:neptunePlus".equals(label)) {
                dir = StorageLocator.getStorageDirectory(context, values[1]);
            } else {
                dir = null;
            }
        }
        return dir;
    }

    public static boolean isFlagSet(ConfigItem item) {
        // Tests only the lowest bit. Flag 3 counts as set, flag 2 does not.
        return (item.flag & 1) == 1;
    }

    public static void scheduleUpdate(Context context, ConfigItem item) {
        String label = item.label;
        String targetFile = item.key;
        File dir = getDirectory(context, label);
        if (dir != null) {
            File target = new File(dir, targetFile);
            // Canonical paths resolve ".." and links, so a key such as "../x" lands outside dir
            // and the item is ignored.
            if (!isInsideDirectory(dir, target)) {
                return;
            }
            DownloadCallback condition = new DownloadCallback(context);
            condition.file = target;
            // An equal or smaller timestamp skips the download.
            if (item.timestamp > getFileLength(condition.file)) {
                condition.name = item.type;
                condition.flags = item.size;
                condition.md5 = item.value;
                condition.rejectReason = item.extra;
                condition.timestamp = item.timestamp;
                condition.cleanupPath = item.description;
                FileDownloader.download(context, condition.name, condition.file, condition);
            }
        }
    }

    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            // Appending the separator stops a sibling such as "/data/files2" from passing as
            // inside "/data/files". An IOException counts as outside.
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private static long getFileLength(File file) {
        String path = file.getAbsolutePath();
        // ".p2" files are read with CompressedDataLoader, all others with FileUtils.
        if (path.endsWith(".p2")) {
            return CompressedDataLoader.readVersion(file);
        }
        return FileUtils.readFileVersion(path, false);
    }

    public static void writeQueueItem(Context context, ConfigItem item) {
        // queue file name is the MD5 of key and label
        String key = item.key + item.label;
        String file = HexUtils.toHex(Hashing.digest("MD5", key.getBytes()));
        File dir = context.getFileStreamPath("UpdateQueue");
        dir.mkdirs();
        File targetFile = new File(dir, file);
        a_2 packet = item.toProto();
        int start = packet.f().position();
        int end = packet.a();
        new CompressedDataWriter(targetFile).withData(packet.f().array(), start, end).write();
    }

    public static void processQueue(Context context) {
        File dir = context.getFileStreamPath("UpdateQueue");
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }
        for (File file : files) {
            ResponseParser response = null;
            try {
                // A file that fails to read or parse stays in place and is tried again on the next
                // call.
                response = ResponseParser.parse(CompressedDataLoader.readCompressedFile(file));
            } catch (Exception ignored) {
            }
            if (response != null) {
                // The file is deleted before scheduling, so the item is not scheduled again on a
                // later pass.
                file.delete();
                scheduleUpdate(context, new ConfigItem(response));
            }
        }
    }

    public static void clearQueue(Context context) {
        File dir = context.getFileStreamPath("UpdateQueue");
        if (dir != null && dir.exists()) {
            try {
                // Deletes the whole queue directory. Errors are swallowed, and whatever could not
                // be removed remains.
                FileUtils.deleteFile(dir);
            } catch (Throwable ignored) {
            }
        }
    }
}
