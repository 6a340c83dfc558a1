package org.welmero.download;

import android.content.Context;

import g.aa;
import g.ab;
import g.e_2;
import g.v;
import g.y;

import h.k;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class FileDownloader implements g.f_2 {
    private static v sharedClient;
    private final String url;
    private final File targetFile;
    private final DownloadCallback callback;

    private FileDownloader(String url, File targetFile, DownloadCallback callback) {
        this.url = url;
        this.targetFile = targetFile;
        this.callback = callback;
    }

    public static void download(Context appContext, String url, File targetFile,
                                DownloadCallback callback) {
        v client = buildClient();
        y request = new y.a_2().a(url).b();
        e_2 call = client.a(request);
        call.a(new FileDownloader(url, targetFile, callback));
    }

    private static v buildClient() {
        if (null == sharedClient) {
            sharedClient = new v.a_2()
                    .a(10, TimeUnit.SECONDS)
                    .c(20, TimeUnit.SECONDS)
                    .b(30, TimeUnit.SECONDS)
                    .a(true)
                    .b(true)
                    .a();
        }
        return sharedClient;
    }

    @Override
    public void a(e_2 call, aa response) throws IOException {
        if (response.c()) {
            final File tempFile = File.createTempFile(targetFile.getName(), ".tmp",
                    targetFile.getParentFile());
            final int expectSize = null != callback ? callback.getExpectedLength() : 0;

            // A positive expected length limits the copied bytes and must match the written file.
            ab body = response.f();
            h.d_2 out = k.a(k.b(tempFile));
            if (0 < expectSize) {
                out.a(body.b(), expectSize);
            } else {
                out.a(body.b());
            }

            out.close();
            response.close();

            if (0 < expectSize && expectSize != tempFile.length()) {
                tempFile.delete();
                return;
            }

            if (null != callback && callback.verify(url, tempFile)) {
                targetFile.delete();
                tempFile.renameTo(targetFile);
                callback.onDownloaded(url, targetFile);
            }

            tempFile.delete();
        }
    }

    @Override
    public void a(e_2 call, IOException e) {
    }

    public interface DownloadCallback {
        int getExpectedLength();

        boolean verify(String url, File file);

        void onDownloaded(String url, File file);
    }
}
