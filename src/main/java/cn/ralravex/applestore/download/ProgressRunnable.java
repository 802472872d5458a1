/*
 * Carries one progress snapshot from the download thread to the main thread: offset and total are
 * fixed when posted, so the listener sees the values from that moment.
 */
package cn.ralravex.applestore.download;

class ProgressRunnable implements Runnable {

    final long total;
    final long offset;
    final DownloadWorker owner;
    final DownloadItem listener;

    ProgressRunnable(
            final DownloadWorker owner,
            final DownloadItem l,
            final long offset,
            final long total) {
        this.owner = owner;
        this.listener = l;
        this.offset = offset;
        this.total = total;
    }

    @Override
    public void run() {
        listener.onProgress(owner.info, offset, total);
    }
}
