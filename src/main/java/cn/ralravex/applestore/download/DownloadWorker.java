/*
 * Downloads one task's URL into a temporary file next to the target path. It resumes from the
 * saved byte count when the partial file still matches it, and renames the file into place once
 * every byte has arrived. run does the transfer on the calling thread; each state change is saved
 * through DownloadManager, and the matching listener callback is posted to the main looper through
 * a small Runnable. Before the loop and after every chunk, shouldContinue re-reads the task status
 * and network type, so pausing, cancelling or losing the required network stops the transfer. A
 * timeout leaves the task waiting; other errors mark it failed when a network is present and
 * waiting when none is.
 */
package cn.ralravex.applestore.download;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.buding.common.net.NetworkUtil;
import cn.buding.common.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;

public class DownloadWorker implements Runnable {
    
    /**
     * Package-visible so the posted Runnables can hand this same task object to the listener; it
     * is also the lock shouldContinue holds while reading and changing the status.
     */
    DownloadTask info;
    
    private Context context;
    
    private DownloadManager manager;
    
    private Handler handler;
    
    private String url;
    
    private boolean cancelled = false;
    
    /**
     * Loaded byte count at the last progress notification; run measures new bytes against it to
     * space notifications by progressStep.
     */
    private long lastProgress;
    
    public DownloadWorker(Context context, DownloadTask task) {
        info = task;
        url = info.getUrl();
        // Only the application context is kept, and every listener callback is posted to the
        // Handler on its main looper.
        this.context = context.getApplicationContext();
        handler = new Handler(this.context.getMainLooper());
        manager = DownloadManager.getInstance(this.context);
    }
    
    /**
     * Notifies about every 0.5% of the file, but no more often than every 4096 bytes: a
     * 10,000,000-byte file gives 50,000, while a 400,000-byte file gives 2,000, so the 4096 floor
     * is used. An unknown size of -1 gives 0 and so also 4096.
     */
    private long computeProgressStep(long totalSize) {
        return Math.max(4096, totalSize / 200);
    }
    
    /**
     * Saves the task before posting, so the stored loaded size matches what the listener is told,
     * then records the count in lastProgress; a missing or cancelled task is skipped, and nothing
     * is posted when no listener is registered for this URL.
     */
    private void notifyProgress() {
        if (info == null || info.isCanceled()) return;
        
        manager.saveTask(info);
        
        long progress = info.getLoadedSize();
        long total = info.getTotalSize();
        lastProgress = progress;
        
        final DownloadItem item = manager.getListener(url);
        
        if (item != null) {
            handler.post(new ProgressRunnable(this, item, progress, total));
        }
    }
    
    /**
     * Settles an interrupted download: with a network present and no forced retry, the task
     * becomes failed and onFailed is posted. Otherwise, as after a timeout or with no connection,
     * it goes back to waiting and onPaused is posted, which shouldContinue lets proceed once the
     * needed network is up.
     */
    private void retryLoad(boolean forceRetry) {
        boolean isConnected = NetworkUtil.isNetworkAvailable(context);
        if (isConnected && !forceRetry) {
            info.setStatus(DownloadTask.STATUS_FAILED);
            
        } else {
            info.setStatus(DownloadTask.STATUS_WAITING);
        }
        manager.saveTask(info);
        final DownloadItem item = manager.getListener(url);
        if (item != null) {
            // The same condition that chose the failed status is passed on, so the posted callback
            // matches the saved status.
            handler.post(new ResultRunnable(this, isConnected && !forceRetry, item));

        }
    }
    
    /**
     * Posts StartRunnable, which calls onStart on the listener.
     */
    private void notifyStart() {
        final DownloadItem item = manager.getListener(url);
        if (item != null) {
            handler.post(new StartRunnable(this, item));
        }
    }
    
    /**
     * Marks the task with status 9 and a finish time, saves it, then posts FinishRunnable, which
     * calls onFinish.
     */
    private void notifyFinish() {
        info.setStatus(DownloadTask.STATUS_FINISHED);
        info.setFinishTime(System.currentTimeMillis());
        manager.saveTask(info);
        
        final DownloadItem item = manager.getListener(url);
        
        if (item != null) {
            handler.post(new FinishRunnable(this, item));

        }
    }
    
    /**
     * Decides before and during the transfer whether it may go on, while holding the task's lock.
     * New or running tasks continue unless they are wifi-only and off wifi; in that case they are
     * switched to waiting and saved. Waiting tasks continue only while their required network,
     * wifi or any, is up, and their status is left as is until run sets it to running. Every other
     * status stops the transfer.
     */
    private boolean shouldContinue() {
        if (info == null || info.isCanceled()) return false;

        synchronized (info) {
            int status = info.getStatus();
            
            boolean shouldContinue = true;
            boolean isConnected = NetworkUtil.isNetworkAvailable(context);
            
            boolean isWifi = NetworkUtil.isWifi(context);
            if (status == DownloadTask.STATUS_NEW || status == DownloadTask.STATUS_RUNNING) {
                // wifi-only tasks are paused while there is no wifi
                if (info.isWifiOnly()) {
                    if (!isWifi) {
                        shouldContinue = false;
                        info.setStatus(DownloadTask.STATUS_WAITING);
                        manager.saveTask(info);
                    }
                }
                
            } else if (status == DownloadTask.STATUS_WAITING) {
                
                shouldContinue = info.isWifiOnly() ? isWifi : isConnected;
            } else {
                shouldContinue = false;
            }
            return shouldContinue;
        }
    }

    /**
     * Goes through the system's default HTTP proxy when NetworkUtil reports a proxy network, and
     * connects directly otherwise. Connecting and reading each time out after 60 seconds; a
     * timeout reaches run as SocketTimeoutException.
     */
    public synchronized HttpURLConnection openConnection(Context context, URL url) throws IOException {
        HttpURLConnection conn;
        if (NetworkUtil.isProxyNetwork(context)) {
            conn = (HttpURLConnection) url.openConnection(
            		new Proxy(Proxy.Type.HTTP, new InetSocketAddress(android.net.Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort())));
        } else
            conn = (HttpURLConnection) url.openConnection();

        conn.setConnectTimeout(1000 * 60);
        conn.setReadTimeout(1000 * 60);
        return conn;
    }

    @Override
    public void run() {
        // A task cancelled before the worker starts is dropped without touching the file or
        // notifying anyone.
        if (info == null || info.isCanceled()) return;

    	// Bytes go to the path plus ".tmp", and the target path receives them only through the
    	// rename at the end. Errors while preparing the directory are ignored; if it is still
    	// missing, opening the RandomAccessFile below fails as an IOException.
    	File f = new File(info.getFilePath() + ".tmp");
    	try {
    		File parentFile = f.getParentFile();
    		if (!parentFile.exists())
    			parentFile.mkdirs();

            // 如果本地已经下载的文件大小已经不能匹配记录上的疑似下载完了,就直接抛弃
            if (info.getLoadedSize() != f.length())
                f.delete();
    	} catch (Throwable e) {
    	}
    	
        HttpURLConnection conn = null;
        InputStream is = null;
        RandomAccessFile raf = null;
        // downloaded leads to onFinish and downloadFailed to retryLoad(false); when neither is
        // set, for example after shouldContinue stops the loop, no final callback is posted.
        boolean downloaded = false;
        boolean downloadFailed = false;

        Log.d("LoadTask", "start loading " + url);
        
        try {
            LogUtil.debug("Task Running!!!!!! " + url +
            		"OOO= Real=" + f.length() + ", VS = " + info.getLoadedSize() +
            		"FILE===" + f);
            URL downloadUrl = new URL(url);
            conn = openConnection(context, downloadUrl);

            long totalStart = 0;
            // Resumes only when the total is known, some bytes are recorded, and the temp file is
            // exactly that long: with 300,000 bytes recorded and a 300,000-byte file, the request
            // carries "Range: bytes=300000-".
            if ((totalStart = info.getTotalSize()) > 0 && info.getLoadedSize() > 0
                    && info.getLoadedSize() == f.length() ) {
                LogUtil.debug("resume loading from break........");
                conn.setRequestProperty("Range",
                        "bytes=" + info.getLoadedSize() + "-");
            }
            conn.connect();

            is = conn.getInputStream();
            raf = new RandomAccessFile(f, "rwd");

            // On a partial reply this is only the remaining length, which is why it is stored only
            // for a fresh download (totalStart <= 0); it is -1 when the server sends no length.
            int total = conn.getContentLength();

            if (totalStart <= 0) {
                info.setTotalSize(total);
            }

            // Repeats the resume condition, and needs a partial (206) reply, since a server that
            // ignores Range sends the whole file; otherwise the count restarts at 0 and the file
            // is emptied.
            if (totalStart > 0 && info.getLoadedSize() > 0
                    && info.getLoadedSize() == f.length()
                    && conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
            	
                raf.seek(info.getLoadedSize());
                
            } else {
                info.setLoadedSize(0);
                raf.setLength(0);
            }
            
            // Computed after the total may have been set, so a fresh download gets a step based on
            // its own size.
            long progressStep = this.computeProgressStep(info.getTotalSize());
            
            byte[] buffer = new byte[4096];

            int count = 0;
            // Counts from the resume point, so progress and the final length check cover the whole
            // file, not just this session's bytes.
            long totalReadCount = info.getLoadedSize();
            
            // A task that is paused, wifi-only off wifi, or waiting without a network ends here
            // with no callbacks; the finally block still closes the connection, stream and file.
            if (shouldContinue() == false) return;
            
            // The status is set before the first progress save so the stored task shows it
            // running, and onProgress is posted before onStart on the same handler, so listeners
            // receive them in that order.
            info.setStatus(DownloadTask.STATUS_RUNNING);
            this.notifyProgress();
            
            this.notifyStart();
            
            // read returns -1 at end of stream, so count <= 0 after the loop means the body was
            // read to the end, while a break leaves count positive.
            while ((count = is.read(buffer)) > 0) {
                if (!shouldContinue())
                    break;

                raf.write(buffer, 0, count);
                
                totalReadCount += count;

                // lastProgress is read here and written by notifyProgress, both under the worker's
                // lock.
                synchronized (this) {
                    if ((totalReadCount - lastProgress) >= progressStep) {
                    	
                        info.setLoadedSize(totalReadCount);
                        
                        notifyProgress();
                        
                        // Once the count has been saved, the file must be exactly totalReadCount
                        // bytes long; any other length stops the transfer as a failure.
                        if (totalReadCount != f.length()) {
                        	LogUtil.debug("the file is damaged during loading process......");
                        	downloadFailed = true;
                        	break;
                        }
                    }
                }
            }
            
            is.close();
            conn.disconnect();
            
            /** 都下载完了 */
            if (count <= 0) {
            	// End of stream counts as complete only if some bytes were read and the file
            	// length equals the count; an empty body or a short file becomes a failure.
            	downloaded = (totalReadCount > 0 && totalReadCount == f.length())
        		        ? true : false;
            	
                if (!downloaded)
                	downloadFailed = true;

                // 可能存在服务器端的Content-Length为0的情况
                if (downloaded && info.getTotalSize() <= 0)
                    info.setTotalSize(totalReadCount);

                // Only a complete temp file replaces the target file.
                if (downloaded) {
                    File dest = new File(info.getFilePath());
                    if (dest.exists()) dest.delete();
                    f.renameTo(dest);
                }

                LogUtil.debug("loading is finished. downloadFailed===" + downloadFailed);
                
            }
            // Reached after a normal end and after a stop by shouldContinue, so the saved count
            // matches the bytes written; notifyProgress skips a task cancelled in the meantime.
            info.setLoadedSize(totalReadCount);
            notifyProgress();
        } catch (SocketTimeoutException e) {
            Log.e("LoadTask", "socket time out. " + url);
            LogUtil.debug("socket time out. " + url);
            // A timeout always goes through the retry path as forced, so the task is paused
            // instead of failed. The bytes already written are kept as loaded, so the next run
            // resumes after them.
            info.setLoadedSize(f.length());
            retryLoad(true);
            return;
        	
        } catch (IOException e) {
        	Log.e("LoadTask", "Loading res failed: " + url, e);
        	// Connection, HTTP error and file errors land here; retryLoad(false) below then marks
        	// the task failed if the network is up, or waiting if not.
        	downloadFailed = true;
        	
        } catch (Throwable e) {
            // any other error counts as a failed download
            downloadFailed = true;

        } finally {
            // Cleanup runs on every exit, including the early return and the timeout return;
            // errors while closing are swallowed, since the outcome is already decided.
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Throwable th) {

                }
            }
            
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable th) {

                }
            }
            
            if (raf != null) {
                try {
                    raf.close();
                } catch (Throwable th) {

                }
            }
        }

        if (downloaded) {
            notifyFinish();
        } else if (downloadFailed) {
            LogUtil.debug("else if downloadFailed" + downloadFailed);
            retryLoad(false);
        }
    }
}
