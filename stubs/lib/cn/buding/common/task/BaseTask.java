// Stand-in for the maker's support library (cn.buding.common), written from this app's calls.
package cn.buding.common.task;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import cn.buding.common.widget.ToastUtil;

/**
 * A task with an optional progress dialog, a toast for failure codes, and a callback and a
 * listener told of success or failure.
 */
public abstract class BaseTask extends cn.buding.common.async.BaseTask {

    /** Whether a failure code with a message toasts it. */
    public boolean showToast;

    private boolean showDialog;

    private boolean cancelable = true;

    private Dialog dialog;

    private final Map<Integer, String> codeMessages = new HashMap<Integer, String>();

    private TaskCallback callback;

    private TaskListener listener;

    public BaseTask(Context context) {
        super(context);
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public void setShowLoading(boolean showLoading) {
        setShowDialog(showLoading);
    }

    public void setShowProgress(boolean showProgress) {
        setShowDialog(showProgress);
    }

    /** Whether the dialog can be backed out of, which cancels the task. */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /** Text toasted when the task ends with this result code. */
    public void putCodeMessage(int code, String message) {
        codeMessages.put(code, message);
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public void cancel() {
        cancel(true);
    }

    protected Dialog createDialog() {
        ProgressDialog progress = new ProgressDialog(getTaskContext());
        progress.setMessage("Loading...");
        return progress;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Context context = getTaskContext();
        if (showDialog && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog = createDialog();
            if (dialog != null) {
                dialog.setCancelable(cancelable);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        cancel(true);
                    }
                });
                dialog.show();
            }
        }
    }

    @Override
    protected void onFinished(boolean success, Object result) {
        dismissDialog();
        if (!success && showToast && getTaskContext() != null) {
            String message = codeMessages.get(result);
            if (message != null) {
                ToastUtil.makeText(getTaskContext(), message).show();
            }
        }
        super.onFinished(success, result);
        if (callback != null) {
            if (success) {
                callback.onSuccess(this, result);
            } else {
                callback.onFailure(this, result);
            }
        }
        if (listener != null) {
            if (success) {
                listener.onSuccess(this, result);
            } else {
                listener.onFailure(this, result);
            }
        }
        for (TaskCallback extra : new ArrayList<TaskCallback>(callbacks)) {
            if (success) {
                extra.onSuccess(this, result);
            } else {
                extra.onFailure(this, result);
            }
        }
    }

    @Override
    protected void onTaskCancelled() {
        dismissDialog();
        if (cancelListener != null) {
            cancelListener.onCancel(this);
        }
    }

    private void dismissDialog() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (RuntimeException e) {
                // the window may be gone already
            }
            dialog = null;
        }
    }
}
