// Stand-in for the maker's support library (cn.buding.common), written from this app's calls.
package cn.buding.common.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Builds short toasts; the caller shows them.
 */
public class ToastUtil {

    public static Toast makeText(Context context, String text) {
        return makeText(context, text, Toast.LENGTH_SHORT);
    }

    public static Toast makeText(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeToast(Context context, String text) {
        return makeText(context, text);
    }

    public static Toast make(Context context, String text) {
        return makeText(context, text);
    }
}
