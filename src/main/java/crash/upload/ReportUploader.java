/*
 * Uploads crash data to a report server and tidies the local report store around it. uploadAll
 * sends the dump of the crash just recorded in the bean, then every valid zip report on disk, then
 * each log entry from the report iterator, deleting what the server accepts. Every upload posts
 * raw bytes as application/octet-stream to a URL built from the bean, a content hash, the user or
 * device id and the current time. The result is true only when every listed zip was uploaded.
 */
package crash.upload;

import android.content.Context;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import app.crash.CrashDirs;
import app.crash.CrashLogs;
import app.crash.CrashReport;

import app.util.FileUtils;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

public class ReportUploader {

    private final Context context;
    private final UploadBean bean;

    public ReportUploader(Context context, UploadBean bean) {

        this.context = context;
        this.bean = bean;
    }

    /**
     * Post files for upload.
     *
     * @param requestBody the body of the crashpost to post to backend
     * @param url         the url to post to
     * @return if upload successfully.
     */
    private static boolean postRequest(RequestBody requestBody, String url) {
        Response response = null;
        try {
            // A new client per request: 10 s to connect, 60 s to write, 30 s to read, retrying
            // failed connections.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
            Request request = new Request.Builder()
                    .removeHeader("User-Agent")
                    .header("User-Agent", FileUtils.UserAgent.value())
                    .url(url)
                    .post(requestBody)
                    .build();
            response = client.newCall(request).execute();
        } catch (Throwable ignore) {
        }
        // Any thrown error leaves response null and yields false; otherwise only a 2xx status
        // counts, and the response is closed to release its connection.
        boolean answer = response != null && response.isSuccessful();
        if (response != null) {
            response.close();
        }
        return answer;
    }

    private File prefixedFile(UploadBean bean, File file) {
        FileUtils.ReportSource source = FileUtils.sourceOf(bean);
        switch (source) {
            case SILENT:
                return new File(file.getParentFile(), "" + file.getName());
            // Native reports get a "Native_" name prefix, which detectType reads back to pick the
            // source when the zip is uploaded later.
            case NATIVE:
                return new File(file.getParentFile(), "Native_" + file.getName());
            default:
                return file;
        }
    }

    private FileUtils.ReportSource detectType(File file) {
        if (file.getName().startsWith("Native_")) {
            return FileUtils.ReportSource.NATIVE;
        }
        if (file.getName().startsWith("")) {
            return FileUtils.ReportSource.SILENT;
        }
        return FileUtils.ReportSource.NORMAL;
    }

    boolean uploadAll() {
        if (bean == null) {
            return false;
        }
        int success = 0;


        CrashLogs.pruneZips(context);
        // 1. Handle crash just now if available.
        // 2. Handle prior reports and native crash reports, gather all .zip files to zipFiles.
        final CrashReport cacheEntry = bean.cacheEntry;
        if (cacheEntry != null) {
            final byte[] dump = loadDump(cacheEntry);
            // An empty or unreadable dump goes straight on to the stored backlog.
            if (dump != null && dump.length > 0) {
                // Report binary
                String uploadHash = uploadBytes(dump, bean);
                // If the fresh crash cannot be sent it is saved as a zip for a later run, the
                // cache and crash files are cleared, and false is returned without touching the
                // backlog.
                if (uploadHash == null) {
                    // Pack CrashReport to zipFile
                    File crashFile = CrashDirs.crashFile(context, cacheEntry.getFileName());
                    File zipFile = prefixedFile(bean, crashFile);
                    CrashLogs.saveReport(context, cacheEntry, zipFile);
                    cacheEntry.remove();
                    CrashLogs.clearCrashFiles(context);
                    return false;
                } else {
                    // On success the dump is written back with its upload hash before the cache
                    // entry is removed.
                    cacheEntry.writeBytes(context, dump, uploadHash);
                    cacheEntry.remove();
                }
            }
        }

        CrashDirs.ensureDirs(context);

        List<File> zipFiles = CrashLogs.listZipFiles(context);
        // Broken zips still count in total, so e.g. 3 zips with 1 broken and 2 uploaded gives 2 !=
        // 3 and false; with no zips the result is true.
        int total = zipFiles.size();
        // Gather crash files and upload
        for (File zip : zipFiles) {
            ZipFile zf = null;
            try {
                zf = new ZipFile(zip);
                zf.close();
            } catch (IOException e) {
                try {
                    if (zf != null) {
                        zf.close();
                    }
                } catch (IOException ignore) {

                }
                // Delete incomplete or broken zip files
                zip.delete();
                continue;
            }

            // Each zip gets a bean copy whose crash id carries the source read from the file name;
            // failed uploads stay on disk for a later run.
            boolean uploadSuccess = uploadFile(zip, new UploadBean(bean, detectType(zip)));
            if (uploadSuccess) {
                success++;
                zip.delete();
            }
        }
        // Cleanup
        CrashLogs.pruneLogs(context);

        final Iterator<byte[]> it = CrashLogs.reportIterator(context, bean);
        while (it.hasNext()) {
            final byte[] logBytes = it.next();
            if (logBytes != null && logBytes.length > 0) {
                // Log entries go up as native reports and are removed only after a successful
                // send; their outcome does not affect the return value.
                String uploadHash = uploadBytes(logBytes, new UploadBean(bean, FileUtils.ReportSource.NATIVE));
                boolean uploadSuccess = false;
                if (uploadHash != null) {
                    uploadSuccess = true;
                }

                if (uploadSuccess) {
                    it.remove();
                    discard(logBytes);
                }
            } else {
                // Discard empty or malformed files
                it.remove();
            }
        }
        CrashLogs.clearCrashFiles(context);

        return success == total;
    }

    private void discard(byte[] logBytes) {
        // noop
    }

    private byte[] loadDump(CrashReport cacheEntry) {
        if (cacheEntry == null) {
            return null;
        }
        byte[] dumps = null;
        // Whether the device is on Wi-Fi is passed to readBytes; a read error returns null, which
        // uploadAll treats like an empty dump.
        final boolean isWifi = FileUtils.networkType(context) == FileUtils.NetworkType.WIFI;
        try {
            dumps = cacheEntry.readBytes(context, isWifi);
            discard(dumps);
        } catch (IOException ignore) {
            // Failed to read crash file.
        }
        return dumps;
    }

    /**
     * Returns the upload hash from buildReportUrl when the post succeeds, or null; both upload
     * methods synchronize on this uploader.
     */
    private synchronized String uploadBytes(byte[] bytes, UploadBean bean) {
        final String hash = FileUtils.hashBytes(bytes);
        final Pair<String, String> uploadArg = buildReportUrl(hash, bean);
        boolean uploaded = postRequest(
                RequestBody.create(MediaType.parse("application/octet-stream"), bytes),
                uploadArg.first);
        return uploaded ? uploadArg.second : null;
    }

    private synchronized boolean uploadFile(File file, UploadBean bean) {
        // Files are keyed by FileUtils.fileKey rather than a byte hash, and only the URL of the
        // pair is used.
        final String url = buildReportUrl(FileUtils.fileKey(file), bean).first;
        boolean uploaded = postRequest(
                RequestBody.create(MediaType.parse("application/octet-stream"), file),
                url);
        return uploaded;
    }

    /**
     * Build the upload url and the upload hash of a report.
     *
     * @param fileMD hash of the report content.
     * @param bean   upload information.
     * @return the upload url and the upload hash.
     */
    @VisibleForTesting
    Pair<String, String> buildReportUrl(String fileMD, UploadBean bean) {
        // md hashes the crash id, content hash and a fixed suffix, e.g. crash id "c1" and content
        // hash "h" hash the string "c1_h_mobile".
        String new_md = bean.crashId + "_" + fileMD + "_mobile";
        String md = FileUtils.hashString(new_md);

        int timestamp = (int) (System.currentTimeMillis() / 1000);
        String uid = bean.userId;
        // An empty or null user id falls back to the device id.
        if (TextUtils.isEmpty(uid)) {
            uid = FileUtils.deviceId(context);
        }
        String raw = String.format(Locale.US, "",
                bean.crashId,
                "android",
                uid,
                bean.version,
                bean.appId,
                timestamp,
                md,
                1
        );

        // Example: version "2.1", crash id "c1", uid "u", app id "7", md "m" and timestamp 1000
        // give "2.1_android_c1_u_7_m_1000".
        String uploadHash = bean.version + "_android_" +
                bean.crashId + "_" + uid + "_" + bean.appId + "_" +
                md + "_" + timestamp;
        // The raw string is Base64 encoded URL-safe, without padding or line breaks, so it fits in
        // the p query parameter.
        String url = String.format(Locale.US, "http://%s/report.php?p=%s",
                bean.host, Base64.encodeToString(raw.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE)
        );

        return Pair.create(url, uploadHash);
    }

}
