// Stand-in for the maker's support library (cn.buding.common), written from this app's calls.
package cn.buding.common.async;

import android.content.Context;

import cn.buding.common.task.CallbackTask;

/**
 * A CallbackTask with one completion callback.
 */
public abstract class BaseTask extends CallbackTask {

    private TaskCallback callback;

    public BaseTask(Context context) {
        super(context);
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onFinished(boolean success, Object result) {
        super.onFinished(success, result);
        if (callback != null) {
            if (success) {
                callback.onSuccess(this, result);
            } else {
                callback.onFail(this, result);
            }
        }
    }
}
