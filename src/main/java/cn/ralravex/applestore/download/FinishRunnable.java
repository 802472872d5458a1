package cn.ralravex.applestore.download;

/**
 * Calls onFinish on the listener after a completed download.
 */
class FinishRunnable implements Runnable {

    final DownloadWorker owner;

    final DownloadItem listener;

    FinishRunnable(
            final DownloadWorker owner,
            final DownloadItem l) {
        this.owner = owner;
        this.listener = l;
    }

    @Override
    public void run() {
        // Runs on the main looper, because DownloadWorker posts it through a Handler on that
        // looper.
        listener.onFinish(owner.info);
    }
}
