// Stand-in for the maker's support library (cn.buding.common), written from this app's calls.
package cn.buding.common.util;

import android.content.Context;

/**
 * Screen metrics.
 */
public class DisplayUtil {

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** Screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
