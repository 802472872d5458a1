/*
 * Helpers that check whether a task is done and cancel it if it is not.
 */
package cn.ralravex.applestore.helper;

import android.os.AsyncTask;

import cn.buding.common.task.CallbackTask;

public class TaskUtils {
	
	public static void cancelTask(CallbackTask task) {
		if (!isTaskFinished(task)) {
			try {
				// true allows interrupting a running task; any exception from cancel is swallowed.
				task.cancel(true);
			} catch (Exception e) {
				// do nothing
			}
		}
	}
	
	public static boolean isTaskFinished(CallbackTask task) {
		return task == null
				|| task.isCancelled()
				|| task.getStatus() == AsyncTask.Status.FINISHED;
	}

}
