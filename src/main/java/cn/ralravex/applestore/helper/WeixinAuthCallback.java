/*
 * Turns the UserLoginTask outcome into AuthListener calls: success with a User reports success,
 * while a null bean or a task failure reports failure.
 */
package cn.ralravex.applestore.helper;

import cn.buding.common.task.BaseTask;
import cn.buding.common.task.TaskCallback;
import cn.ralravex.applestore.model.User;
import cn.ralravex.applestore.task.UserLoginTask;

class WeixinAuthCallback implements TaskCallback {

    final WeixinAuth owner;
    final UserLoginTask task;

    WeixinAuthCallback(WeixinAuth owner, UserLoginTask task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void onSuccess(BaseTask baseTask, Object result) {
        // Reads the user bean from the task captured at construction; the result argument is
        // ignored.
        User user = task.getBean();
        if (owner.authListener != null) {
            if (user != null) {
                owner.authListener.onAuthSuccess(user);
            } else {
                owner.authListener.onAuthFailed();
            }
        }
    }

    @Override
    public void onFailure(BaseTask baseTask, Object result) {
        if (owner.authListener != null) {
            owner.authListener.onAuthFailed();
        }
    }
}
