package cn.ralravex.applestore.helper;

import cn.ralravex.applestore.R;

public class ShareChannelHelper {
	/**
	 * Does nothing when the activity is null.
	 */
	public static void prepareShareChannels(android.support.v4.app.FragmentActivity activity) {
		if (activity == null) {
			return;
		}

		int[] resources = new int[] { R.id.qq, R.id.weibo, R.id.weixin, R.id.friend_circle };
		ShareDialog.showShareDialog(activity);
	}
}
