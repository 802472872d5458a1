/*
 * Drives Weixin login: register() listens for the auth-result broadcast, and login() sends an
 * authorization request carrying a random state. The receiver checks that state and passes on the
 * code, and loginWithCode runs UserLoginTask, whose callback reports to the AuthListener. Call
 * register before the result arrives and unregister when done.
 */
package cn.ralravex.applestore.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import java.security.SecureRandom;

import cn.buding.common.widget.ToastUtil;
import cn.buding.share.ShareChannel;
import cn.buding.share.ShareClient;
import cn.buding.share.ShareClientFactory;
import cn.ralravex.applestore.task.UserLoginTask;

public class WeixinAuth {
	private Activity activity;
	/**
	 * Regenerated for each request; the receiver rejects results whose state differs.
	 */
	String expectedState;

	AuthListener authListener;
	CodeListener codeListener;

	private BroadcastReceiver authReceiver = new WeixinAuthReceiver(this);

	public WeixinAuth(Activity activity) {
		this.activity = activity;
	}

	void loginWithCode(String authCode) {
		UserLoginTask task = new UserLoginTask(activity, "" + authCode);
		task.setCallback(new WeixinAuthCallback(this, task));
		task.execute();
	}

	private boolean sendWeixinAuthRequest() {
		// Send auth request to Weixin
		com.tencent.mm.sdk.modelmsg.SendAuth.Req req = new com.tencent.mm.sdk.modelmsg.SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// The state is the component name, a dot, then up to 16 hex digits of a random long.
		expectedState = activity.getComponentName() + "." + Long.toHexString(new SecureRandom().nextLong());
		req.state = expectedState; // prevent Cross Site Request Forgery

		ShareClient api = ShareClientFactory.getInstance(activity).getClient(activity, ShareChannel.WEIXIN);
		// Fails with a toast unless the Weixin channel client exposes an IWXAPI.
		if (api == null || !(api.getApi() instanceof com.tencent.mm.sdk.openapi.IWXAPI)) {
			ToastUtil.makeToast(activity, "微信注册失败").show();
			return false;
		}
		com.tencent.mm.sdk.openapi.IWXAPI wxApi = (com.tencent.mm.sdk.openapi.IWXAPI) api.getApi();
		if (!wxApi.isWXAppInstalled()) {
			ToastUtil.makeToast(activity, "您还未安装微信").show();
			return false;
		}
		// The return value only says whether the request was sent; the result arrives later as a
		// broadcast.
		return wxApi.sendReq(req);
	}

	public boolean login(AuthListener l) {
		if (activity == null)
			return false;

		this.authListener = l;
		return sendWeixinAuthRequest();
	}

	public void register() {
		activity.registerReceiver(authReceiver, new IntentFilter("cn.ralravex.applestore.ACTION_GET_WEIXIN_AUTH"));
	}

	public void unregister() {
		if (activity != null)
			try {
				activity.unregisterReceiver(authReceiver);
			} catch (Exception e) {
				// do nothing
			}
	}
}
