// Stand-in for the maker's support library (cn.buding.common), written from this app's calls.
package cn.buding.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

/**
 * App and device identifiers; "" (or null for the IMSI) when they cannot be read.
 */
public class DeviceUtil {

    /** The app's label. */
    public static String getAppName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            CharSequence label = context.getPackageManager()
                    .getApplicationLabel(context.getApplicationInfo());
            return label == null ? context.getPackageName() : label.toString();
        } catch (RuntimeException e) {
            return context.getPackageName();
        }
    }

    public static int getVersionCode(Context context) {
        return PackageUtil.getVersionCode(context);
    }

    /** The distribution channel from the manifest meta-data UMENG_CHANNEL, or "". */
    public static String getChannel(Context context) {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object channel = meta == null ? null : meta.get("UMENG_CHANNEL");
            return channel == null ? "" : channel.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImei(Context context) {
        String imei = null;
        try {
            imei = telephony(context).getDeviceId();
        } catch (RuntimeException e) {
            // no permission or no telephony
        }
        return imei == null ? "" : imei;
    }

    public static String getImsi(Context context) {
        try {
            return telephony(context).getSubscriberId();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
