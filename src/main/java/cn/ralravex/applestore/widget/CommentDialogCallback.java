package cn.ralravex.applestore.widget;

import android.app.Activity;

import cn.buding.common.task.Task;
import cn.buding.common.task.TaskCallback;
import cn.buding.common.widget.ToastUtil;

/**
 * Callback for submitting a comment; on success it resets the presenter, sets RESULT_OK and closes
 * the dialog.
 */
class CommentDialogCallback implements TaskCallback {
    final CommentDialog dialog;

    CommentDialogCallback(CommentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(Task task, Object resObj) {
        ToastUtil.makeToast(dialog, "评论成功").show();
        dialog.presenter.reset();
        dialog.setResult(Activity.RESULT_OK);
        dialog.finish();
    }

    @Override
    public void onFail(Task task, Object errorMsg) {
        // On failure the current input is submitted again through the presenter.
        String input = dialog.commentInput.getText().toString();
        dialog.presenter.submit(input);
    }
}
