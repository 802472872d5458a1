/*
 * Handles authorization results for WeiXinLoginDialog. Failure and cancellation only show a toast.
 * Success stores the user in UserSession, shows a toast, and posts LoginFinishRunnable through the
 * dialog's handler to close the dialog.
 */
package cn.ralravex.applestore.widget;

import cn.buding.common.widget.ToastUtil;
import cn.ralravex.applestore.model.User;
import cn.ralravex.applestore.helper.AuthListener;
import cn.ralravex.applestore.helper.UserSession;

class WeiXinLoginCallback implements AuthListener
{
    final WeiXinLoginDialog dialog;

    WeiXinLoginCallback(WeiXinLoginDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onAuthFailed()
    {
        ToastUtil.makeText(dialog.context, "登录失败").show();

    }

    @Override
    public void onAuthSuccess(User user)
    {

        UserSession.getInstance(dialog.context).setUser(user);
        ToastUtil.makeText(dialog.context, "登录成功").show();

        // close the current dialog with result ok, after a delay of 300 milli
        // seconds
        dialog.handler.postDelayed(new LoginFinishRunnable(this), 300);
    }

    @Override
    public void onAuthCancelled()
    {
        ToastUtil.makeText(dialog.context, "您已取消微信登录").show();
    }
}
