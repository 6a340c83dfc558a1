/*
 * Downloads one URL asynchronously into a file through a single, lazily built OkHttpClient. The
 * response is streamed into a temp file next to the target, optionally capped at and checked
 * against an expected length, and then passed to the callback's verify. Only a verified file
 * replaces the target and triggers onDownloaded. Request failures, non-success responses, length
 * mismatches and rejected files end without any callback.
 */
package org.welmero.download;

import android.content.Context;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class FileDownloader implements Callback {
    /**
     * Built by buildClient on first use and reused for every later download.
     */
    private static OkHttpClient sharedClient;
    private final String url;
    private final File targetFile;
    private final DownloadCallback callback;

    private FileDownloader(String url, File targetFile, DownloadCallback callback) {
        this.url = url;
        this.targetFile = targetFile;
        this.callback = callback;
    }

    /**
     * appContext is not used here. The call is queued, and its result arrives on an OkHttp worker
     * thread in onResponse or onFailure.
     */
    public static void download(Context appContext, String url, File targetFile,
                                DownloadCallback callback) {
        OkHttpClient client = buildClient();
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        call.enqueue(new FileDownloader(url, targetFile, callback));
    }

    private static OkHttpClient buildClient() {
        if (null == sharedClient) {
            sharedClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .followRedirects(true)
                    .build();
        }
        return sharedClient;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            // Created in the target's own directory so the later renameTo stays on one file
            // system. createTempFile throws if the target name is shorter than three characters.
            final File tempFile = File.createTempFile(targetFile.getName(), ".tmp",
                    targetFile.getParentFile());
            final int expectSize = null != callback ? callback.getExpectedLength() : 0;

            // A positive expected length limits the copied bytes and must match the written file.
            ResponseBody body = response.body();
            BufferedSink out = Okio.buffer(Okio.sink(tempFile));
            if (0 < expectSize) {
                // With a positive limit, exactly expectSize bytes are copied, and Okio throws if
                // the body ends sooner. For example, with a limit of 1000, a 900-byte body fails
                // here.
                out.write(body.source(), expectSize);
            } else {
                out.writeAll(body.source());
            }

            out.close();
            response.close();

            // Checks the written length on disk. A mismatch deletes the temp file and returns
            // without calling the callback.
            if (0 < expectSize && expectSize != tempFile.length()) {
                tempFile.delete();
                return;
            }

            if (null != callback && callback.verify(url, tempFile)) {
                targetFile.delete();
                tempFile.renameTo(targetFile);
                callback.onDownloaded(url, targetFile);
            }

            // After a successful rename the temp path no longer exists, so this only removes a
            // file that was rejected or could not be renamed.
            tempFile.delete();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
    }

    public interface DownloadCallback {
        int getExpectedLength();

        boolean verify(String url, File file);

        void onDownloaded(String url, File file);
    }
}
