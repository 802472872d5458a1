// Stand-in for the maker's support library (cn.buding.common), written from this app's calls.
package cn.buding.common.task;

/**
 * Told when a task ends; result is what doInBackground returned.
 */
public interface TaskListener {

    void onSuccess(BaseTask task, Object result);

    void onFailure(BaseTask task, Object result);
}
