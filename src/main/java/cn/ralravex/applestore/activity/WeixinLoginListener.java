/*
 * Receives Weixin login results for the login activity. Failure and cancel each show a toast,
 * while success stores the user in the shared UserSession before closing the activity.
 */
package cn.ralravex.applestore.activity;

import cn.buding.common.widget.ToastUtil;
import cn.ralravex.applestore.helper.AuthListener;
import cn.ralravex.applestore.helper.UserSession;
import cn.ralravex.applestore.model.User;

class WeixinLoginListener implements AuthListener
{
	final WeixinLoginActivity	activity;

	WeixinLoginListener(final WeixinLoginActivity activity)
	{
		this.activity = activity;
	}

	public void onAuthFailed()
	{
		ToastUtil.makeText(activity.context, "登录失败").show();
	}

	public void onAuthSuccess(final User user)
	{
		UserSession.getInstance(activity.context)
				.setUser(user);

		ToastUtil.makeText(activity.context, "登录成功").show();

		// The activity finishes 300 ms later through LoginFinishRunnable, which sets RESULT_OK
		// first.
		activity.handler.postDelayed(new LoginFinishRunnable(this), 300);
	}

	public void onAuthCancelled()
	{
		ToastUtil.makeText(activity.context, "您已取消微信登录").show();
	}
}
