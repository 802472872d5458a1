/*
 * Holds a reference to a WebViewActivity and nothing else.
 */
package cn.ralravex.applestore.activity;

public class WebViewHolder {
    final WebViewActivity mActivity;

    public WebViewHolder(WebViewActivity activity) {
        mActivity = activity;
    }
}
