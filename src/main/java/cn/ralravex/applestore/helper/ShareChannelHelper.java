/*
 * Shows the share dialog for an activity, and does nothing when the activity is null.
 */
package cn.ralravex.applestore.helper;

public class ShareChannelHelper {
	public static void prepareShareChannels(android.support.v4.app.FragmentActivity activity) {
		if (activity == null) {
			return;
		}

		ShareDialog.showShareDialog(activity);
	}
}
