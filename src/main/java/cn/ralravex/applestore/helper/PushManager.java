/*
 * Lazily created process-wide wrapper over the MiPush client: it registers the app, sets an alias,
 * and keeps the push registration id in shared preferences under one key.
 */
package cn.ralravex.applestore.helper;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

import cn.buding.common.util.StringUtil;

public class PushManager {

    private static PushManager instance;

    private Context appContext;

    private PushManager(Context context) {
        // Keeps the application context so the singleton does not hold on to an activity.
        appContext = context.getApplicationContext();
    }

    public static PushManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager(context);
                }
            }
        }
        return instance;
    }

    public void registerPush() {
        MiPushClient.registerPush(appContext, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
    }

    public void setAlias(String alias) {
        MiPushClient.setAlias(appContext, alias, null);
    }

    public String getRegId(){
        String regId = SharedPrefs.getString(appContext, "push_reg_id");
        // Missing ids come back as an empty string, and saveRegId skips empty ones, so it never
        // overwrites a stored id with nothing.
        return StringUtil.isEmpty(regId)? "" : regId;
    }

    public void saveRegId(String regId){
        if(!StringUtil.isEmpty(regId))
            SharedPrefs.putString(appContext,"push_reg_id",regId);
    }


}
