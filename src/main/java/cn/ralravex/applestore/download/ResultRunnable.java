package cn.ralravex.applestore.download;

/**
 * When failed is true, the network was available and onFailed is called; otherwise onPaused is
 * called.
 */
class ResultRunnable implements Runnable {

    final DownloadWorker owner;
    final DownloadItem listener;
    final boolean failed;

    ResultRunnable(
            final DownloadWorker owner,
            final boolean failed,
            final DownloadItem l) {
        this.owner = owner;
        this.failed = failed;
        this.listener = l;
    }

    @Override
    public void run() {
        if (failed) {
            listener.onFailed(owner.info);
        } else {
            listener.onPaused(owner.info);
        }
    }
}
