/*
 * Process-wide holder of four user switches stored through SharedPrefs: downloading over 2G,
 * deleting APKs, notifications and app updates. Each switch reads true until it is set otherwise.
 */
package cn.ralravex.applestore.config;

import android.content.Context;

import cn.ralravex.applestore.helper.SharedPrefs;

public class AppSettings {
    
    public static AppSettings instance;
    private Context context;
    
    public AppSettings(Context context) {
        // Only the application context is kept, so the instance does not hold on to the caller's
        // context.
        this.context = context.getApplicationContext();
    }
    
    /**
     * Double-checked creation: the first caller's context builds the instance, and contexts passed
     * later are ignored.
     */
    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings(context);
                }
            }
        }
        return instance;
    }
    
    public void setDownloadOver2g(boolean isOver2g) {
        SharedPrefs.putBoolean(context, "key_2g_download", isOver2g);
    }
    
    public boolean isDownloadOver2g() {
        return SharedPrefs.getBoolean(context, "key_2g_download", true);
    }
    
    public void setDeleteApk(boolean isDelete) {
        SharedPrefs.putBoolean(context, "key_delete_apk", isDelete);
    }
    
    public boolean isDeleteApk() {
        return SharedPrefs.getBoolean(context, "key_delete_apk", true);
    }
    
    public void setNotice(boolean isNotice) {
        SharedPrefs.putBoolean(context, "key_notice", isNotice);
    }
    
    public boolean isNotice() {
        // CommonRequest sends this value as the notification parameter on every request.
        return SharedPrefs.getBoolean(context, "key_notice", true);
    }
    
    public void setAppUpdate(boolean isAppUpdate) {
        SharedPrefs.putBoolean(context, "key_app_update", isAppUpdate);
    }
    
    public boolean isAppUpdate() {
        return SharedPrefs.getBoolean(context, "key_app_update", true);
    }
}
