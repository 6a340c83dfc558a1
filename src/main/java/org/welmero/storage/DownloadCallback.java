package org.welmero.storage;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.io.IOUtils;
import org.c.a.device.Hashing;
import org.common.base.device.HexUtils;
import org.welmero.download.FileDownloader;
import org.welmero.extention.CloudActionReceiver;

/**
 * One file of an update list: its md5 is checked, its version recorded beside it (or in its
 * ".p2" header), and the listeners told.
 */
public class DownloadCallback implements FileDownloader.DownloadCallback {

    private final Context context;
    public File file;
    public String name;
    public int flags;
    public String md5;
    public String rejectReason;
    public long timestamp;
    public String cleanupPath;

    public DownloadCallback(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public int getExpectedLength() {
        return flags;
    }

    @Override
    public boolean verify(String url, File file) {
        if (TextUtils.isEmpty(md5)) {
            return true;
        }
        InputStream in = null;
        try {
            in = new java.io.FileInputStream(file);
            byte[] data = IOUtils.toByteArray(in);
            return md5.equalsIgnoreCase(HexUtils.toHex(Hashing.digest("MD5", data)));
        } catch (IOException e) {
            return false;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    @Override
    public void onDownloaded(String url, File file) {
        if (!file.getName().endsWith(".p2")) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file.getAbsolutePath() + ".ts");
                out.write(String.format("%010d\n", timestamp).getBytes());
            } catch (IOException ignored) {
            } finally {
                IOUtils.closeQuietly(out);
            }
        }
        CloudActionReceiver.broadcastFileUpdate(context, file.getAbsolutePath());
    }
}
