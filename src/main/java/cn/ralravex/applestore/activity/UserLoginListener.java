/*
 * On success of the user request, hands the parsed User to the UserSession singleton and then asks
 * MainActivity to refresh its user state; failures are ignored.
 */
package cn.ralravex.applestore.activity;

import cn.buding.common.task.BaseTask;
import cn.buding.common.task.TaskListener;
import cn.ralravex.applestore.task.UpdateApiTask;
import cn.ralravex.applestore.helper.UserSession;
import cn.ralravex.applestore.model.User;

class UserLoginListener implements TaskListener {
    final MainActivity activity;
    final UpdateApiTask userSource;

    UserLoginListener(MainActivity activity, UpdateApiTask updateApiTask) {
        this.activity = activity;
        this.userSource = updateApiTask;
    }

    @Override
    public void onSuccess(BaseTask task, Object result) {
        // The bean is cast and passed to updateUser without a null check, and the session is
        // updated before refreshUserState runs.
        User user = (User) this.userSource.getBean();
        UserSession.getInstance(this.activity.context).updateUser(user);
        this.activity.refreshUserState();
    }

    @Override
    public void onFailure(BaseTask task, Object result) {
    }
}
