/*
 * Copies a bundled asset into a file, optionally together with its ".ts" companion, and reports
 * success as a boolean.
 */
package org.c.a.device;

import android.content.Context;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AssetCopier {
    public static boolean copyAsset(Context context, String asset, File file, boolean copyTsFile) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(asset);
            FileUtils.copyInputStreamToFile(inputStream, file);
            if (copyTsFile) {
                // The companion copy passes false, so it stops after one level. Its result is
                // ignored, so a missing "asset.ts" still leaves the method returning true.
                copyAsset(context, asset + ".ts", new File(file.getAbsolutePath() + ".ts"), false);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (Exception ex) {

                }
        }
    }
}
