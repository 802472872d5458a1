// Stand-in for the maker's support library (cn.buding.common), written from this app's calls.
package cn.buding.common.task;

/**
 * Told when a task is cancelled (by cancel or by backing out of its dialog).
 */
public interface CancelListener {

    void onCancel(BaseTask task);
}
