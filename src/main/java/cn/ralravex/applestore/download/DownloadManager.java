package cn.ralravex.applestore.download;

import android.content.Context;

import cn.ralravex.applestore.database.DownloadTaskDao;

import java.io.File;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the download tasks (saved in the database, so they outlive a restart), runs them with
 * DownloadWorker on a small thread pool and holds one listener per URL. Every key is the APK URL.
 */
public class DownloadManager {

    /**
     * At most 3 downloads run at once; further workers wait in the unbounded queue.
     */
    private static final int MAX_RUNNING = 3;

    private static DownloadManager instance;

    private Context context;

    private DownloadTaskDao dao;

    private ThreadPoolExecutor executor;

    private final Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();

    private final Map<String, DownloadItem> listeners = new HashMap<String, DownloadItem>();

    /** URLs that have a worker queued or running. */
    private final Set<String> workers = new HashSet<String>();

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext();
        this.dao = new DownloadTaskDao(this.context);
        // Core and max size are equal and the queue is unbounded, so the pool never grows past 3.
        // allowCoreThreadTimeOut lets idle threads end after 60 s.
        executor = new ThreadPoolExecutor(MAX_RUNNING, MAX_RUNNING, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        // Saved tasks are reloaded but not submitted; each waits for start or resume.
        List<DownloadTask> saved = dao.getAll();
        for (DownloadTask task : saved) {
            tasks.put(task.getUrl(), task);
        }
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    /**
     * Queues the request's URL. With restart set, any earlier task for the URL is dropped and the
     * download begins at 0; otherwise an unfinished earlier task is resumed.
     */
    public void start(DownloadRequest request, boolean restart) {
        String url = request.getUrl();
        if (url == null)
            return;
        DownloadTask task;
        synchronized (this) {
            task = tasks.get(url);
            // A canceled task is replaced even without restart, because resume ignores canceled
            // tasks.
            if (task != null && (restart || task.isCanceled())) {
                // a worker still holding the old record stops at its next chunk
                task.setCanceled(true);
                task = null;
            }
            if (task == null) {
                task = new DownloadTask(url, new File(request.getDir(), fileName(url)).getPath());
                tasks.put(url, task);
            }
        }
        // resume runs outside the manager lock and locks only the task.
        resume(url);
    }

    public void pause(String url) {
        // Only NEW, WAITING or RUNNING tasks can be paused; any other status is left as it is.
        // Pausing only changes the status and saves it.
        DownloadTask task = findTask(url);
        if (task == null || task.isCanceled())
            return;
        synchronized (task) {
            int status = task.getStatus();
            if (status != DownloadTask.STATUS_NEW && status != DownloadTask.STATUS_WAITING
                    && status != DownloadTask.STATUS_RUNNING)
                return;
            task.setStatus(DownloadTask.STATUS_PAUSED);
        }
        saveTask(task);
    }

    /**
     * Queues the task again unless it is finished or canceled; the download goes on from the
     * saved size.
     */
    public void resume(String url) {
        DownloadTask task = findTask(url);
        if (task == null || task.isCanceled())
            return;
        synchronized (task) {
            if (task.getStatus() == DownloadTask.STATUS_FINISHED)
                return;
            // Every other status, PAUSED included, goes back to NEW, the only status the submit
            // loop will run.
            task.setStatus(DownloadTask.STATUS_NEW);
        }
        saveTask(task);
        submit(url);
    }

    /**
     * Stops the download; the record stays (isCanceled() is true) until removeTask.
     */
    public void cancel(String url) {
        DownloadTask task = findTask(url);
        if (task == null)
            return;
        synchronized (task) {
            task.setCanceled(true);
            task.setStatus(DownloadTask.STATUS_CANCELED);
        }
        // Written through dao.save, not saveTask, so the canceled state is stored even if the map
        // no longer holds this task.
        dao.save(task);
    }

    /**
     * Forgets the task; the downloaded file stays on disk.
     */
    public void removeTask(String url) {
        removeRecord(url);
    }

    public void removeTaskAndFile(String url) {
        DownloadTask task = removeRecord(url);
        if (task != null) {
            // Deletes the final file and its ".tmp" companion; the delete results are ignored.
            new File(task.getFilePath()).delete();
            new File(task.getFilePath() + ".tmp").delete();
        }
    }

    public synchronized DownloadTask findTask(String url) {
        return tasks.get(url);
    }

    /**
     * The finished file of the task, or null when the task is null or the file is absent.
     */
    public File getFile(DownloadTask task) {
        if (task == null || task.getFilePath() == null)
            return null;
        File file = new File(task.getFilePath());
        return file.exists() ? file : null;
    }

    /**
     * Persists the task; a record that was replaced or removed meanwhile is not written back.
     */
    public void saveTask(DownloadTask task) {
        if (task == null)
            return;
        synchronized (this) {
            if (tasks.get(task.getUrl()) != task)
                return;
        }
        dao.save(task);
    }

    public synchronized DownloadItem getListener(String url) {
        return listeners.get(url);
    }

    /**
     * Sets the one listener for the URL, replacing any earlier one.
     */
    public synchronized void putListener(String url, DownloadItem item) {
        listeners.put(url, item);
    }

    /**
     * Removes the URL's listener only if it is still the given one.
     */
    public synchronized void removeListener(String url, DownloadItem item) {
        // Compares by identity, so a listener that was already replaced cannot remove its
        // successor.
        if (listeners.get(url) == item) {
            listeners.remove(url);
        }
    }

    private DownloadTask removeRecord(String url) {
        DownloadTask task;
        synchronized (this) {
            // Leaves the map first, so a concurrent saveTask sees the record gone and does not
            // write it back after the delete.
            task = tasks.remove(url);
        }
        dao.delete(url);
        return task;
    }

    /**
     * Starts a worker for the URL unless one is queued or running; that worker picks up a task
     * set back to STATUS_NEW before it exits, so one URL never has two workers on its file.
     */
    private void submit(final String url) {
        synchronized (this) {
            // add returns false when the URL already has a queued or running worker.
            if (!workers.add(url))
                return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    DownloadTask task;
                    synchronized (DownloadManager.this) {
                        task = tasks.get(url);
                        // Exit happens under the same lock submit uses to add, so a task set back
                        // to NEW is either seen here or gets a new worker.
                        if (task == null || task.isCanceled()
                                || task.getStatus() != DownloadTask.STATUS_NEW) {
                            workers.remove(url);
                            return;
                        }
                    }
                    try {
                        // Runs on the pool thread. When it returns, the loop checks whether the
                        // task was set back to NEW.
                        new DownloadWorker(context, task).run();
                    } catch (RuntimeException e) {
                        // The URL is released so a later resume can submit again; the exception is
                        // still rethrown to the pool.
                        synchronized (DownloadManager.this) {
                            workers.remove(url);
                        }
                        throw e;
                    }
                }
            }
        });
    }

    /**
     * The MD5 of the URL, so different URLs never share a file.
     */
    private static String fileName(String url) {
        try {
            // Each byte becomes two lowercase hex digits, so the 16 MD5 bytes give a 32-character
            // name plus ".apk".
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString() + ".apk";
        } catch (Exception e) {
            // Used only if MD5 or UTF-8 is unavailable. Different URLs can share a hashCode and so
            // a file name.
            return Integer.toHexString(url.hashCode()) + ".apk";
        }
    }
}
