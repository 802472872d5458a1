package cn.ralravex.applestore.download;

/**
 * When success is true, the network was available and onFailed is called; otherwise onPaused is
 * called.
 */
class ResultRunnable implements Runnable {

    final DownloadWorker owner;
    final DownloadItem listener;
    final boolean success;

    ResultRunnable(
            final DownloadWorker owner,
            final boolean success,
            final DownloadItem l) {
        this.owner = owner;
        this.success = success;
        this.listener = l;
    }

    @Override
    public void run() {
        if (success) {
            listener.onFailed(owner.info);
        } else {
            listener.onPaused(owner.info);
        }
    }
}
