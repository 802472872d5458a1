/*
 * Passes each page title the WebView receives on to the activity's WebViewCallback, if one is set,
 * after the default WebChromeClient handling.
 */
package cn.ralravex.applestore.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class TitleChromeClient extends WebChromeClient {
    final BaseWebViewActivity activity;

    TitleChromeClient(BaseWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);

        if (activity.listener != null)
            activity.listener.onReceivedTitle(view, title);
    }
}
