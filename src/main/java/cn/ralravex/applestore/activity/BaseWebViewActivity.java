/*
 * Base for screens that show one web page in a WebView, with a loading dialog, a load timeout and
 * a tap-to-retry error view. onCreate builds a query string of device and app parameters and
 * configures the WebView with ActivityWebViewClient, TitleChromeClient and
 * ActivityDownloadListener. It then loads the extra_url intent extra with those parameters
 * appended. The helper classes reach back into this activity's package-private handler,
 * timeoutTask, errorShown and dialog methods, so those members are state they share.
 */
package cn.ralravex.applestore.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.buding.common.net.NetworkUtil;
import cn.buding.common.util.DeviceUtil;
import cn.buding.common.util.StringUtil;
import cn.buding.common.util.TimeUtil;
import cn.ralravex.applestore.R;
import cn.ralravex.applestore.api.HttpsManager;
import cn.ralravex.applestore.widget.CustomDialogClickListener;
import cn.ralravex.applestore.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public abstract class BaseWebViewActivity extends BaseFrameActivity implements View.OnClickListener, CustomDialogClickListener {
    protected WebView webView;
    protected ProgressBar progressBar;
    protected View errorView;
    protected View loadingView;
    private Dialog dialog;

    protected WebViewCallback listener = null;
    /**
     * Replaced in onCreate by a handler on the main looper; the dialog and timeout runnables are
     * posted through it.
     */
    Handler handler = new Handler();

    /**
     * Set by showError and cleared by a tap on the error view; onPageFinished reads it so an error
     * stays visible after the failed page finishes.
     */
    boolean errorShown = false;

    protected WebViewClient webViewClient = new ActivityWebViewClient(this);

    /**
     * Built once in onCreate, so its timestamp is the one from activity creation;
     * appendCommonParams builds fresh parameters only while this is empty.
     */
    protected String commonParams;

    // shows the error page if a page has not finished loading in time
    Runnable timeoutTask = new PageTimeoutTask(this);

    /**
     * Clears every pending callback and message on the handler, including a pending timeout, then
     * posts a LoadingDialogRunnable with the show flag after delay milliseconds.
     */
    void postLoadingDialog(long delay, boolean show) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new LoadingDialogRunnable(this, show), delay);
    }

    final void showError() {
        errorShown = true;
        if (loadingView != null) {
            loadingView.setVisibility(View.INVISIBLE);
        }

        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Dismisses only a showing dialog while the activity is not finishing; an exception from
     * dismiss is swallowed.
     */
    final void dismissDialog() {
        if (dialog != null && dialog.isShowing()
                && !BaseWebViewActivity.this.isFinishing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Creates the cancelable LoadingDialog on first use and reuses it afterwards; show is skipped
     * while finishing or already showing, and its exceptions are swallowed.
     */
    final void showDialog() {
        if (!BaseWebViewActivity.this.isFinishing()) {
            if (dialog == null) {
                dialog = new LoadingDialog(this);
                dialog.setCancelable(true);
            }
            if (!dialog.isShowing() && !BaseWebViewActivity.this.isFinishing()) {
                try {
                    dialog.show();
                } catch (Exception e) {

                }
            }

        }
    }

    protected String appendCommonParams(String originalUrl) {
        String fullUrl = originalUrl;
        if (!StringUtil.isEmpty(fullUrl)) {
            String commonParamString = null;
            if (StringUtil.isEmpty(commonParams))
                commonParamString = buildCommonParams();
            else
                commonParamString = commonParams;

            if (fullUrl.contains("?"))
                fullUrl += "&" + commonParamString;
            else
                fullUrl += "?" + commonParamString;
        }

        return fullUrl;
    }

    // builds the query string of device and app parameters appended to every url
    protected String buildCommonParams() {
        HashMap<String, String> paramMap = new HashMap<String, String>();

        paramMap.put("app_name", DeviceUtil.getAppName(this));
        paramMap.put("version", "" + DeviceUtil.getVersionCode(this));
        paramMap.put("channel", DeviceUtil.getChannel(this));

        paramMap.put("imei", DeviceUtil.getImei(this));
        String imsi = DeviceUtil.getImsi(this);
        if (imsi == null) {
            imsi = "";
        }
        paramMap.put("imsi", imsi);
        paramMap.put("mac", "" + NetworkUtil.getMacAddress(this));

        paramMap.put("platform", android.os.Build.MODEL);
        paramMap.put("system_version", android.os.Build.VERSION.RELEASE);

        // Local clock corrected by the server time offset from HttpsManager.
        long timestamp = TimeUtil.currentTimeMillis() + HttpsManager.getServerTimeOffset();
        paramMap.put("timestamp", "" + timestamp);

        StringBuilder stringBuilder = new StringBuilder();
        // HashMap order is unspecified, so the parameter order can differ between builds; only the
        // values are URI-encoded, and the keys are written as they are.
        for (Map.Entry<String, String> entry : paramMap.entrySet())
            stringBuilder.append(entry.getKey() + "=").append(
                    Uri.encode(entry.getValue()) + "&");

        String paramString = stringBuilder.toString();
        // Drops the trailing &, so a=1&b=2& becomes a=1&b=2; the map always holds nine entries, so
        // the string is never empty here.
        paramString = paramString.substring(0, paramString.length() - 1);

        return paramString;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.error_page:
                // Cleared before reload so the next onPageFinished hides the error view unless
                // showError runs again.
                errorShown = false;
                webView.reload();
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonParams = buildCommonParams();

        View progress = findViewById(R.id.progress);
        if (progress instanceof ProgressBar)
            progressBar = (ProgressBar) progress;

        errorView = findViewById(R.id.error_page);
        errorView.setOnClickListener(this);

        handler = new Handler(getMainLooper());

        Intent intent = getIntent();
        if (intent.getBooleanExtra("extra_share", false)) {

        }

        // Must be set before the start URL is loaded below, since shouldOverrideUrlLoading
        // consults it for that first load.
        listener = createListener();

        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(webViewClient);

        webView.setWebChromeClient(new TitleChromeClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 16) {
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setDownloadListener(new ActivityDownloadListener(this));

        String startUrl = appendCommonParams(intent
                .getStringExtra("extra_url"));

        // Routed through the client rather than loadUrl so the listener may take over the start
        // URL; if it does not, the client loads it.
        webViewClient.shouldOverrideUrlLoading(webView, startUrl);
    }

    /**
     * Returns no callback by default; subclasses override it to receive page start, finish, title
     * and link events.
     */
    protected WebViewCallback createListener() {
        return null;
    }

}
