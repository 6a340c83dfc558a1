/*
 * Reads a named cloud file through FileUtils with the global context and turns a null result into
 * an empty string.
 */
package com.sylatec;

import android.content.Context;

import org.c.a.device.FileUtils;
import org.uma.ApplicationContextHolder;

public class Utils {
    public static String getCloudFileContent(String fileName) {
        final Context context = ApplicationContextHolder.getContext();
        String content = FileUtils.readCloudFile(context, fileName);
        if (content == null) {
            content = "";
        }
        return content;
    }
}
