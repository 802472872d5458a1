/*
 * Supplies the sharing library with the app name, an empty description, per-channel app keys and
 * the manager's share listener.
 */
package cn.ralravex.applestore.helper;

import cn.buding.share.BaseShareConfig;
import cn.buding.share.ShareListener;
import cn.ralravex.applestore.R;

class ShareConfig extends BaseShareConfig {

	final ShareManager manager;

	ShareConfig(ShareManager manager) {
		this.manager = manager;
	}

	@Override
	public String getAppName() {
		// Falls back to a fixed label when the manager has no context; the listener below is also
		// read from the manager on each call.
		return manager.appContext == null ? "应用推荐" : manager.appContext.getResources().getString(R.string.app_name);
	}

	@Override
	public String getAppDescription() {
		return "";
	}

	@Override
	public String getWeiboAppKey() {
		return "YOUR_WEIBO_APP_KEY";
	}

	@Override
	public String getWeixinAppId() {
		return "YOUR_WEIXIN_APP_ID";
	}

	@Override
	public String getQQAppId() {
		return "YOUR_QQ_APP_ID";
	}

	@Override
	public ShareListener getShareListener() {
		return manager.shareCallback;
	}

}
