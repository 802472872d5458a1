package cn.ralravex.applestore.download;

/**
 * Despite its name, this calls onFinish on the listener after a completed download.
 */
class FailureRunnable implements Runnable {

    final DownloadWorker owner;

    final DownloadItem listener;

    FailureRunnable(
            final DownloadWorker owner,
            final DownloadItem l) {
        this.owner = owner;
        this.listener = l;
    }

    @Override
    public void run() {
        listener.onFinish(owner.info);
    }
}
