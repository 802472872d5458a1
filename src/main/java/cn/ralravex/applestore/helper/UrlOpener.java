/*
 * Opens a URL either in the in-app WebViewActivity or through a general intent, after filling in
 * screen-width and platform placeholders.
 */
package cn.ralravex.applestore.helper;

import android.content.Context;
import android.content.Intent;
import android.webkit.URLUtil;

import cn.buding.common.util.DisplayUtil;
import cn.buding.common.util.IntentUtil;
import cn.ralravex.applestore.activity.WebViewActivity;

public class UrlOpener {
	public static void open(Context context, String url) {
		// Flag value 1 makes web links open inside the app by default.
		open(context, url, 1);
	}

	public static void open(Context context, String url, int flags) {
		open(context, url, null, flags);
	}

	public static void open(Context context, String url, String title, int flags) {
		if (url == null)
			return;
		url = replaceTokens(context, url);

		boolean isWebLink = URLUtil.isNetworkUrl(url);

		// flag bit 1: open web links inside the app
		if (isWebLink
				&& (flags & 1) != 0) {
			Intent intent = new Intent(context, WebViewActivity.class);
			// Its caller is the push receiver, whose context is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("extra_url", url);
			if (title != null)
				intent.putExtra("extra_title", title);
			context.startActivity(intent);
		} else {
			// Non-web URLs, and web links with bit 1 clear, are handed to IntentUtil.
			IntentUtil.openUrl(context, url);
		}
	}

	private static final String replaceTokens(Context context, String url) {
		if (url == null)
			return null;
		// Plain substring replacement: "?w=_screen_width&p=_platform" on a 1080-pixel-wide screen
		// becomes "?w=1080&p=android".
		url = url.replace("_screen_width", DisplayUtil.getScreenWidth(context) + "");
		url = url.replace("_platform", "android");
		return url;
	}
}
