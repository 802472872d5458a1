/*
 * Handles incoming link intents by looking up the URI host through CustomUrl. A web host opens
 * WebViewActivity with the link's url parameter, and a browser host hands that parameter to the
 * external browser. main and unknown hosts open nothing and show an upgrade toast. With link data
 * present, the activity always finishes itself; onNewIntent swaps in the new intent so a reused
 * instance handles the new link the same way.
 */
package cn.ralravex.applestore.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.buding.common.util.BrowserUtil;
import cn.buding.common.util.StringUtil;
import cn.buding.common.widget.ToastUtil;

public class RedirectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in handleIntent would still return the first link.
        setIntent(intent);
        handleIntent();
    }

    private void handleIntent() {
        Intent appLinkIntent = getIntent();
        Uri appLinkData = appLinkIntent.getData();

        if (appLinkData != null) {
            CustomUrl url = CustomUrl.getUrlByName(appLinkData.getHost());
            Intent intent = null;

            if (url != null) {
                switch (url) {
                    case web: {
                        intent = buildWebIntent(appLinkData);
                        break;
                    }
                    case browser: {
                        String targetUrl = getTargetUrl(appLinkData);
                        BrowserUtil.openUrl(this, targetUrl);
                        break;
                    }
                    case main:

                    default:
                        break;
                }
            }

            // finish only marks the activity for closing, so starting the target activity
            // afterwards still works.
            finish();

            try {
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                } else if (url != CustomUrl.browser) {
                    ToastUtil.makeText(this, "您当前版本不支持此连接，请升级至最新版本").show();
                }
            } catch (Exception e) {}
        }
    }

    public Intent buildWebIntent(Uri appLinkData) {
        Intent intent = new Intent(this, WebViewActivity.class);
        try {
            String targetUrl = appLinkData.getQueryParameter("url");
            // The extras are added only for a non-empty url; otherwise WebViewActivity starts
            // without them.
            if (!StringUtil.isEmpty(targetUrl)) {
                intent.putExtra("extra_url", targetUrl);
                intent.putExtra("extra_back_to_main_enabled", true);
            }
        } catch (Exception e) { /* ignore */ }

        return intent;
    }

    public String getTargetUrl(Uri appLinkData) {
        return appLinkData.getQueryParameter("url");
    }
}
