package cn.ralravex.applestore.download;

/**
 * Despite its name, this calls onStart on the listener.
 */
class CompleteRunnable implements Runnable {

    final DownloadWorker owner;
    final DownloadItem listener;

    CompleteRunnable(
            final DownloadWorker owner,
            final DownloadItem l) {
        this.owner = owner;
        this.listener = l;
    }

    @Override
    public void run() {
        listener.onStart(owner.info);
    }
}
