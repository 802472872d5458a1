package cn.ralravex.applestore.download;

import java.io.Serializable;

/**
 * Saved record of one download. DownloadWorker writes into getFilePath() + ".tmp" and renames it
 * to getFilePath() when done.
 */
public class DownloadTask implements Serializable {

    private static final long serialVersionUID = 3170453874915067421L;

    /** Queued, runs when a worker picks it up. */
    public static final int STATUS_NEW = 0;
    /** Waiting for the network (or wifi); DownloadWorker goes on once it is back. */
    public static final int STATUS_WAITING = 1;
    /**
     * Set by DownloadWorker after the connection opens and the first check passes. shouldContinue
     * treats it the same as STATUS_NEW.
     */
    public static final int STATUS_RUNNING = 2;
    /** Paused by the user; DownloadWorker stops at the next chunk. */
    public static final int STATUS_PAUSED = 3;
    /**
     * Like every status other than 0, 1 and 2, this stops DownloadWorker's read loop at the next
     * chunk.
     */
    public static final int STATUS_CANCELED = 4;
    public static final int STATUS_FINISHED = 9;
    /** Failed while the network was up. */
    public static final int STATUS_FAILED = 10;

    private String url;

    private String filePath;

    /**
     * Written by the worker thread. Volatile so other threads read the latest value without taking
     * a lock.
     */
    private volatile long loadedSize;

    /**
     * Zero or less means unknown. DownloadWorker then sends no Range request, restarts from byte 0
     * and takes the server's length.
     */
    private volatile long totalSize;

    private volatile int status = STATUS_NEW;

    private volatile boolean canceled;

    /**
     * Checked on every chunk. A wifi-only task moves to STATUS_WAITING whenever wifi is gone.
     */
    private boolean wifiOnly;

    private long finishTime;

    public DownloadTask(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getLoadedSize() {
        return loadedSize;
    }

    public void setLoadedSize(long loadedSize) {
        this.loadedSize = loadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }
}
