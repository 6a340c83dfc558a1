package app.crash;

import android.content.Context;

import java.io.File;

/**
 * The crash folder: reports and their zips at its top, native log records in "logs".
 */
public class CrashDirs {

    static File root(Context context) {
        return new File(context.getFilesDir(), "hera_crash");
    }

    static File logsDir(Context context) {
        return new File(root(context), "logs");
    }

    public static File crashFile(Context context, String name) {
        return new File(root(context), name);
    }

    public static void ensureDirs(Context context) {
        logsDir(context).mkdirs();
    }
}
