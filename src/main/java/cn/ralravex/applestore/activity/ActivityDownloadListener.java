/*
 * Hands each download the WebView starts to IntentUtil.openUrl with the owning activity and the
 * URL. The agent, disposition, type and length are not used.
 */
package cn.ralravex.applestore.activity;

import android.webkit.DownloadListener;

import cn.buding.common.util.IntentUtil;

class ActivityDownloadListener implements DownloadListener {
    final BaseWebViewActivity activity;

    ActivityDownloadListener(BaseWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String agent, String disp,
                                String type, long contentLength) {

        IntentUtil.openUrl(activity, url);
    }
}
