package cn.ralravex.applestore.download;

/**
 * Despite its name, this calls onStart on the listener.
 */
class CompleteRunnable implements Runnable {

    final DownloadTask2 owner;
    final DownloadItem listener;

    CompleteRunnable(
            final DownloadTask2 owner,
            final DownloadItem l) {
        this.owner = owner;
        this.listener = l;
    }

    @Override
    public void run() {
        listener.onStart(owner.info);
    }
}
