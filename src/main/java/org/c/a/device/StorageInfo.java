/*
 * Reports total and free bytes for storage paths using StatFs. getStorageVolumes returns at most
 * three volumes, in a fixed order: the data directory as SYSTEM, then an internal path and an
 * external path. Those two are chosen from the first two entries of FileUtils.getStoragePaths,
 * depending on whether primary external storage is removable.
 */
package org.c.a.device;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageInfo {

    /**
     * If StatFs fails, the byte counts stay 0 and path stays null; type stays null until a caller
     * sets it.
     */
    public static class StorageVolume {
        public long totalBytes;
        public long availableBytes;
        public String path;
        public StorageType type;

        @Override
        public String toString() {
            // Returns Object's default text, without any field values.
            return super.toString();
        }

        public enum StorageType {
            SYSTEM, INTERNAL, EXTERNAL
        }
    }

    /**
     * Only an empty path gives null. Otherwise a volume is always returned, with zero sizes and a
     * null path if StatFs throws.
     */
    public static StorageVolume getStorageInfo(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        StorageVolume vol = new StorageVolume();
        try {
            long blockSize, totalBlocks, availableBlocks;
            StatFs stat = new StatFs(path);

            // The long getters are used from API 18 on. If calling them throws anything, including
            // an Error, the int getters are used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                try {
                    blockSize = stat.getBlockSizeLong();
                    totalBlocks = stat.getBlockCountLong();
                    availableBlocks = stat.getAvailableBlocksLong();
                } catch (Throwable t) {
                    blockSize = stat.getBlockSize();
                    totalBlocks = stat.getBlockCount();
                    availableBlocks = stat.getAvailableBlocks();
                }
            } else {
                blockSize = stat.getBlockSize();
                totalBlocks = stat.getBlockCount();
                availableBlocks = stat.getAvailableBlocks();
            }
            vol.path = path;
            // Block counts are longs, so the product is computed in long: 4096-byte blocks times
            // 30,000,000 blocks gives 122,880,000,000 bytes without overflow.
            vol.totalBytes = totalBlocks * blockSize;
            vol.availableBytes = availableBlocks * blockSize;

        } catch (Throwable ignored) {
        }
        return vol;
    }

    /**
     * get all storages of the disk
     *
     * @return system, first internal, first external storage
     */
    public static List<StorageVolume> getStorageVolumes(Context context) {
        List<StorageVolume> result = new ArrayList<StorageVolume>(3);
        // A null path list gives an empty result, without even the system volume.
        ArrayList<String> array = FileUtils.getStoragePaths(context);
        if (array == null) {
            return result;
        }


        String externalStorage = Environment.getExternalStorageDirectory().getPath();
        String internalPath = null;
        String externalPath = null;
        boolean removable;
        try {
            // The method is static, so the receiver passed to invoke is ignored; any reflection
            // failure treats storage as not removable.
            removable = (Boolean) Environment.class.getMethod("isExternalStorageRemovable").invoke(Environment.class);
        } catch (Exception e) {
            removable = false;
        }

        int size = array.size();
        if (size >= 2) {

            String one = array.get(0);
            String two = array.get(1);

            // When the first path is the primary external storage and it is removable, the pair is
            // swapped so that the second path is treated as internal.
            if (externalStorage.equals(one) && removable) {
                internalPath = two;
                externalPath = one;
            } else {
                internalPath = one;
                externalPath = two;
            }

        } else if (size == 1) {
            String one = array.get(0);
            // A single path counts as external when storage is removable and as internal
            // otherwise.
            if (removable) {
                externalPath = one;
            } else {
                internalPath = one;
            }
        }

        StorageVolume internal = null;
        StorageVolume external = null;

        File db = Environment.getDataDirectory();
        StorageVolume system = getStorageInfo(db.getPath());
        // The data directory path is never empty, so getStorageInfo returns a volume here and the
        // type can be set directly.
        system.type = StorageVolume.StorageType.SYSTEM;

        if (!TextUtils.isEmpty(internalPath)) {
            internal = getStorageInfo(internalPath);
            internal.type = StorageVolume.StorageType.INTERNAL;
        }
        if (!TextUtils.isEmpty(externalPath)) {
            external = getStorageInfo(externalPath);
            external.type = StorageVolume.StorageType.EXTERNAL;
        }

        if (system != null) {
            result.add(system);
        }
        if (internal != null) {
            result.add(internal);
        }
        if (external != null) {
            result.add(external);
        }
        return result;
    }
}
