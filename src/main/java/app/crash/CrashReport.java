package app.crash;

import android.content.Context;

import app.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * The report of the crash that just happened: a text file in the crash folder.
 */
public class CrashReport implements Serializable {

    final String crashId;
    private final String path;

    CrashReport(String crashId, File file) {
        this.crashId = crashId;
        this.path = file.getAbsolutePath();
    }

    File file() {
        return new File(path);
    }

    /** Name of the zip the report is packed into when it can't be sent now. */
    public String getFileName() {
        return crashId + ".zip";
    }

    public void remove() {
        file().delete();
    }

    /** The report's bytes; the report is plain text, so it is sent whole on any network. */
    public byte[] readBytes(Context context, boolean isWifi) throws IOException {
        return FileUtils.readFile(file());
    }

    /** Keeps the last report sent, named by its upload hash, in the folder "sent". */
    public void writeBytes(Context context, byte[] dump, String uploadHash) {
        File sent = CrashDirs.crashFile(context, "sent");
        File[] old = sent.listFiles();
        if (old != null) {
            for (File file : old) {
                file.delete();
            }
        }
        sent.mkdirs();
        write(new File(sent, uploadHash), dump);
    }

    static boolean write(File file, byte[] bytes) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
