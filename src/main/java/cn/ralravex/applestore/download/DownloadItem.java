package cn.ralravex.applestore.download;

/**
 * Listener for one download URL; DownloadWorker calls it on the main looper.
 */
public interface DownloadItem {

    /** First bytes are being read. */
    void onStart(DownloadTask task);

    void onProgress(DownloadTask task, long progress, long total);

    /** The file is complete. */
    void onFinish(DownloadTask task);

    /** The download failed while the network was up. */
    void onFailed(DownloadTask task);

    /** The download stopped for want of a network (or wifi) and waits to be resumed. */
    void onPaused(DownloadTask task);
}
