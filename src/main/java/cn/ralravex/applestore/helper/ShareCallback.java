/*
 * Share-result listener handed to the sharing library through ShareConfig: success, failure and
 * unavailable results show a toast, while cancel and timeout are only logged; every result is
 * logged under the AppShare tag.
 */
package cn.ralravex.applestore.helper;

import android.util.Log;

import cn.buding.common.widget.ToastUtil;
import cn.buding.share.ShareChannel;
import cn.buding.share.ShareListener;

class ShareCallback implements ShareListener {

	final ShareManager manager;

	ShareCallback(ShareManager manager) {
		this.manager = manager;
	}

	@Override
	public void onShareSuccess(ShareChannel channel, String tokenInfo) {
		String shareToast = "分享成功啦~";
		// Reads the manager's application context at call time; ShareManager sets it in its
		// constructor.
		ToastUtil.makeToast(manager.appContext, shareToast).show();
		Log.v("AppShare", "share success. channel:" + channel);
	}

	@Override
	public void onShareFailed(ShareChannel channel, String tokenInfo) {
		ToastUtil.makeToast(manager.appContext, "分享出了状况，马上再试一次吧!").show();
		Log.v("AppShare", "share failed. channel:" + channel);
	}

	@Override
	public void onShareCancelled(ShareChannel channel, String tokenInfo) {
		Log.v("AppShare", "share cancaled. channel:" + channel);
	}

	@Override
	public void onShareUnavailable(ShareChannel channel, String tokenInfo) {
		// Shown when the target app is missing or too old to share.
		ToastUtil.makeToast(manager.appContext, "您未安装此软件或版本太低").show();
		Log.v("AppShare", "share unavailable. channel:" + channel);
	}

	@Override
	public void onShareTimeout(ShareChannel channel, String tokenInfo) {
		Log.v("AppShare", "share wait cbk overtime. channel:" + channel);
	}
}
