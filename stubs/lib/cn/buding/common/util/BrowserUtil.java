// Stand-in for the maker's support library (cn.buding.common), written from this app's calls.
package cn.buding.common.util;

import android.content.Context;

/**
 * Opens a web URL in an external browser.
 */
public class BrowserUtil {

    /** Returns false when no browser handles the URL. */
    public static boolean openUrl(Context context, String url) {
        if (url != null && url.trim().length() > 0 && url.indexOf("://") < 0) {
            url = "http://" + url.trim();
        }
        return IntentUtil.openUrl(context, url);
    }
}
