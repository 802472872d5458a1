// Stand-in for the maker's support library (cn.buding.common), written from this app's calls.
package cn.buding.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A SharedPreferences file shared by the app.
 */
public class PrefUtil {

    private static PrefUtil instance;

    private final SharedPreferences prefs;

    private PrefUtil(Context context) {
        prefs = context.getSharedPreferences("common_pref", Context.MODE_PRIVATE);
    }

    public static synchronized PrefUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PrefUtil(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** The stored value, or null. */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
