// Stand-in for the maker's support library (cn.buding.common), written from this app's calls.
package cn.buding.common.async;

/**
 * Told when a task ends; result is what doInBackground returned.
 */
public interface TaskCallback {

    void onSuccess(BaseTask task, Object result);

    void onFail(BaseTask task, Object result);
}
