// Stand-in for the maker's support library (cn.buding.common), written from this app's calls.
package cn.buding.common.util;

import android.content.pm.PackageInfo;
import android.content.Context;

/**
 * The app's version name.
 */
public class VersionUtils {

    /** versionName of the app, "" when unknown. */
    public static String getVersionName(Context context) {
        PackageInfo info = PackageUtil.packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }
}
