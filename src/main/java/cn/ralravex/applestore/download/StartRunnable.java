/*
 * Posted to the main looper by DownloadWorker.notifyStart; it passes the worker's shared task
 * object to the listener when the transfer begins.
 */
package cn.ralravex.applestore.download;

/**
 * Calls onStart on the listener.
 */
class StartRunnable implements Runnable {

    final DownloadWorker owner;
    final DownloadItem listener;

    StartRunnable(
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
