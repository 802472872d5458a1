package cn.ralravex.applestore.widget;

import android.app.Activity;

import cn.buding.common.task.BaseTask;
import cn.buding.common.task.TaskCallback;
import cn.buding.common.widget.ToastUtil;

/**
 * Callback for submitting a comment; on success it clears the draft, sets RESULT_OK and closes
 * the dialog.
 */
class CommentDialogCallback implements TaskCallback {
    final CommentDialog dialog;

    CommentDialogCallback(CommentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(BaseTask task, Object resObj) {
        ToastUtil.makeToast(dialog, "评论成功").show();
        dialog.draftStore.resetCurrentKey();
        dialog.setResult(Activity.RESULT_OK);
        dialog.finish();
    }

    @Override
    public void onFailure(BaseTask task, Object errorMsg) {
        // On failure the current input is kept as the draft.
        String input = dialog.commentEdit.getText().toString();
        dialog.draftStore.setCurrentKey(input);
    }
}
