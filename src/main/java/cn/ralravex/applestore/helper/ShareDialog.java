/*
 * Opens a dialog fragment offering four share targets.
 */
package cn.ralravex.applestore.helper;

import cn.ralravex.applestore.R;
import cn.ralravex.applestore.widget.CustomDialogFragment;

public class ShareDialog {
	public static void showShareDialog(android.support.v4.app.FragmentActivity activity) {

		// The id, icon and label arrays are parallel, so index i of each describes one target;
		// keep them the same length and order.
		CustomDialogFragment df = CustomDialogFragment.newInstance(false, new int[] { R.id.weixin, R.id.friend_circle, R.id.weibo, R.id.qq }, new int[] { R.drawable.ic_weixin, R.drawable.ic_friend_circle, R.drawable.ic_weibo,
				R.drawable.ic_qq }, new String[] { "微信好友", "朋友圈", "微博", "QQ好友" });

		df.show(activity.getSupportFragmentManager(), "fragment_share");
	}
}
