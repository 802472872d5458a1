// Stand-in for the maker's support library (cn.buding.common), written from this app's calls.
package cn.buding.common.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * An AsyncTask whose result 1 (an Integer) means success. It remembers the time of the last
 * successful run of each task class and keeps the extra callbacks and the cancel listener, which
 * {@link BaseTask} calls.
 */
public abstract class CallbackTask extends AsyncTask<Object, Object, Object> {

    private static final String PREFS_UPDATE_TIME = "cn.buding.common.task.update_time";

    private final Context context;

    protected final List<TaskCallback> callbacks = new ArrayList<TaskCallback>();

    protected CancelListener cancelListener;

    public CallbackTask(Context context) {
        this.context = context;
    }

    protected Context getTaskContext() {
        return context;
    }

    /** Adds a callback besides the one given with setCallback. */
    public void addCallback(TaskCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    public void setOnCancelListener(CancelListener listener) {
        cancelListener = listener;
    }

    /** Time (ms) of the last successful run of this task class, 0 if none. */
    public long getLastUpdateTime() {
        SharedPreferences prefs = updateTimePrefs();
        return prefs == null ? 0 : prefs.getLong(getClass().getName(), 0);
    }

    public AsyncTask<Object, Object, Object> execute() {
        return execute((Object[]) new Void[0]);
    }

    protected boolean isSucceeded(Object result) {
        return result instanceof Integer && ((Integer) result).intValue() == 1;
    }

    @Override
    protected void onPostExecute(Object result) {
        boolean success = isSucceeded(result);
        if (success) {
            SharedPreferences prefs = updateTimePrefs();
            if (prefs != null) {
                prefs.edit().putLong(getClass().getName(), System.currentTimeMillis()).apply();
            }
        }
        onFinished(success, result);
    }

    @Override
    protected void onCancelled() {
        onTaskCancelled();
    }

    /** Called on the main thread when the task has run to its end. */
    protected void onFinished(boolean success, Object result) {
    }

    /** Called on the main thread when the task was cancelled. */
    protected void onTaskCancelled() {
    }

    private SharedPreferences updateTimePrefs() {
        return context == null ? null
                : context.getSharedPreferences(PREFS_UPDATE_TIME, Context.MODE_PRIVATE);
    }
}
