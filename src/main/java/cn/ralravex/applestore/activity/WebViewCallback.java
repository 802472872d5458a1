/*
 * Page-event hooks a web screen supplies through createListener: page start, page finish, received
 * title, and the url-override decision.
 */
package cn.ralravex.applestore.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;

public abstract interface WebViewCallback {
	abstract void onPageStarted(WebView view, String url, Bitmap favicon);

	abstract boolean shouldOverrideUrlLoading(WebView view, String url);

	abstract void onPageFinished(WebView view, String url);

	abstract void onReceivedTitle(WebView view, String title);
}
