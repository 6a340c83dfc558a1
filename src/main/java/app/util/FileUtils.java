package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import crash.upload.UploadBean;

import org.c.a.device.DeviceInfo;
import org.c.a.device.Md5Hasher;
import org.c.a.device.ProcessName;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Small helpers of the crash uploader: report sources, network type, hashes and ids.
 */
public class FileUtils {

    /** Where a report comes from; all but NORMAL are tagged onto the crash id. */
    public enum ReportSource {
        NORMAL, SILENT, NATIVE
    }

    public enum NetworkType {
        NONE, WIFI, CELLAR
    }

    public static class UserAgent {
        public static String value() {
            return org.quaroro.client.util.UserAgent.userAgent();
        }
    }

    public static String appendSource(String crashId, ReportSource source) {
        if (source == ReportSource.NORMAL) {
            return crashId;
        }
        return crashId + "_" + source.name().toLowerCase(Locale.US);
    }

    public static ReportSource sourceOf(UploadBean bean) {
        for (ReportSource source : ReportSource.values()) {
            if (source != ReportSource.NORMAL && bean.crashId != null
                    && bean.crashId.endsWith(appendSource("", source))) {
                return source;
            }
        }
        return ReportSource.NORMAL;
    }

    public static NetworkType networkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.CELLAR;
    }

    /** MD5 in hex. */
    public static String hashBytes(byte[] bytes) {
        return Md5Hasher.md5Hex(bytes);
    }

    public static String hashString(String text) {
        return hashBytes(text.getBytes());
    }

    /** Hash of a file's content, or null when it can't be read. */
    public static String fileKey(File file) {
        try {
            return hashBytes(readFile(file));
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return bytes;
        } finally {
            in.close();
        }
    }

    public static String deviceId(Context context) {
        return DeviceInfo.getAndroidId(context);
    }

    public static String currentProcess() {
        return ProcessName.getProcessName();
    }
}
