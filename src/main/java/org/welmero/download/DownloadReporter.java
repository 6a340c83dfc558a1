/*
 * Listener for the stages of a download, keyed by its id: preparation and creation, start,
 * progress, pause or wait, then success or failure. DownloadManager calls these from its notify
 * methods.
 */
package org.welmero.download;

public interface DownloadReporter {


    void onStartDownloadPrepared(long downloadId, String pkg);

    void onDownloadCreate(long downloadId);

    void onProgressChanged(long downloadId, long downloadSize, long totalSize);

    void onDownloadPaused(long downloadId);

    void onDownloadOnWait(long downloadId, int status);

    void onDownloadSuccess(long downloadId, String fileName);

    /**
     * No-op body for every callback, including the two declared after this class, so a listener
     * can override only the stages it cares about.
     */
    class Adapter implements DownloadReporter {
        @Override
        public void onStartDownloadPrepared(long downloadId, String pkg){

        }

        @Override
        public void onDownloadCreate(long downloadId){

        }

        @Override
        public void onDownloadStart(long downloadId) {
        }

        @Override
        public void onProgressChanged(long downloadId, long downloadSize, long totalSize) {
        }

        @Override
        public void onDownloadPaused(long downloadId) {
        }

        @Override
        public void onDownloadOnWait(long downloadId, int status) {
        }

        @Override
        public void onDownloadSuccess(long downloadId, String fileName) {
        }

        @Override
        public void onDownloadFailed(long downloadId, String errorCode) {
        }
    }

    void onDownloadStart(long downloadId);
    void onDownloadFailed(long downloadId, String errorCode);
}
