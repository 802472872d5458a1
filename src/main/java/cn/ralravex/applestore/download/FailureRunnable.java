package cn.ralravex.applestore.download;

/**
 * Despite its name, this calls onFinish on the listener after a completed download.
 */
class FailureRunnable implements Runnable {

    final DownloadTask2 owner;

    final DownloadItem listener;

    FailureRunnable(
            final DownloadTask2 owner,
            final DownloadItem l) {
        this.owner = owner;
        this.listener = l;
    }

    @Override
    public void run() {
        listener.onFinish(owner.info);
    }
}
