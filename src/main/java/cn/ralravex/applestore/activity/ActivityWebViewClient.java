/*
 * Drives the activity's loading dialog, timeout and error view from WebView page events, then
 * passes each event on to the activity's optional WebViewCallback. A page start shows the dialog
 * and arms a 60-second timeout. A finish or an error cancels that timeout. A finish also sets the
 * error view from errorShown and schedules the dialog to hide after one second.
 */
package cn.ralravex.applestore.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ActivityWebViewClient extends WebViewClient {
    final BaseWebViewActivity activity;

    ActivityWebViewClient(BaseWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.handler.removeCallbacks(activity.timeoutTask);
        activity.errorView
                .setVisibility(activity.errorShown ? View.VISIBLE
                        : View.INVISIBLE);
        activity.postLoadingDialog(1000, false);

        if (activity.listener != null)
            activity.listener.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.postLoadingDialog(0, true);
        // Posted after postLoadingDialog because that call clears every pending callback on the
        // handler, which would otherwise cancel this timeout at once.
        activity.handler.postDelayed(activity.timeoutTask, 60 * 1000);

        if (activity.listener != null)
            activity.listener.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        activity.handler.removeCallbacks(activity.timeoutTask);
        activity.showError();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean result = false;
        if (activity.listener != null)
            result = activity.listener.shouldOverrideUrlLoading(view, url);
        // A listener returns true when it handled the link itself; otherwise the link is loaded
        // here, and true keeps the WebView from loading it a second time.
        if (!result)
            activity.webView.loadUrl(url);

        return true;
    }

}
