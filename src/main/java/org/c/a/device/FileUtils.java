package org.c.a.device;

import android.content.Context;

import org.apache.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Files that ship as assets and may be replaced by a newer copy in the files dir; their version is
 * the count in the ".ts" sidecar.
 */
public class FileUtils {

    /**
     * The files-dir copy when its count beats the asset's, else the asset.
     */
    public static InputStream openAsset(Context context, String name) throws IOException {
        File file = new File(context.getFilesDir(), name);
        if (file.exists() && readFileVersion(file.getAbsolutePath(), false) > ValueFileReader.readCount(context, name)) {
            return new FileInputStream(file);
        }
        return context.getAssets().open(name);
    }

    /**
     * The text of a file the cloud may update (see openAsset), or null when there is none.
     */
    public static String readCloudFile(Context context, String name) {
        try (InputStream in = openAsset(context, name)) {
            return new String(IOUtils.toByteArray(in), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static ArrayList<String> getStoragePaths(Context context) {
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(context.getFilesDir().getAbsolutePath());
        File external = context.getExternalFilesDir(null);
        if (external != null) paths.add(external.getAbsolutePath());
        return paths;
    }

    public static int readFileVersion(String path, boolean isAssetDir) {
        return ValueFileReader.readCountFromFile(path, isAssetDir);
    }

    /**
     * Deletes a file or a folder with all it holds, quietly.
     */
    public static void deleteFile(File file) {
        try {
            delete(file);
        } catch (IOException e) {
            // left as it is
        }
    }

    public static void delete(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        if (file.exists() && !file.delete()) throw new IOException("Unable to delete " + file);
    }
}
