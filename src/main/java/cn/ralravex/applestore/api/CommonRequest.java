/*
 * Base request for every store call. On construction it marks the request as type 0, sets a
 * form-encoded content type and adds app, device, session and setting parameters. The factories in
 * ApiRequests then add only their own parameters before signing.
 */
package cn.ralravex.applestore.api;

import android.content.Context;
import android.os.Build;

import cn.buding.common.net.ApiDefinition;
import cn.buding.common.net.HttpApiRequest;
import cn.buding.common.net.NetUtil;
import cn.buding.common.util.DeviceUtil;
import cn.buding.common.util.TimeUtil;
import cn.ralravex.applestore.config.AppSettings;
import cn.ralravex.applestore.helper.PushManager;
import cn.ralravex.applestore.helper.UserSession;

/**
 * api通用请求参数
 */
public class CommonRequest extends HttpApiRequest {
    
    /**
     * The given context is used only for the push registration id and the notification setting;
     * every other value is read through HttpsManager.context.
     */
    public CommonRequest(Context context, ApiDefinition api) {
        super(api);
        this.setRequestType(0);
        this.addHeader("Content-Type", "application/x-www-form-urlencoded");
        this.addParam("app_name", DeviceUtil.getAppName(HttpsManager.context));
        this.addParam("version", DeviceUtil.getVersionCode(HttpsManager.context));
        this.addParam("channel", DeviceUtil.getChannel(HttpsManager.context));
        this.addParam("imei", DeviceUtil.getImei(HttpsManager.context));
        String imsi  = DeviceUtil.getImsi(HttpsManager.context);
        // A missing IMSI is sent as an empty value rather than null.
        this.addParam("imsi", (imsi == null ? "" : imsi));
        // Appending to the empty string turns a null address into the text null.
        this.addParam("mac", NetUtil.getMacAddress(HttpsManager.context)+"");
        this.addParam("platform", Build.MODEL);
        this.addParam("system_version", Build.VERSION.RELEASE);
        // Local time plus the offset HttpsManager learned from the server, so the timestamp
        // follows the server clock. Until a reply sets the offset, it is 0.
        this.addParam("timestamp", TimeUtil.currentTimeMillis()+HttpsManager.getServerTimeOffset());
        this.addParam("account_secret_info", UserSession.getInstance(HttpsManager.context).getWeixinSecret());
        this.addParam("device_token", PushManager.getInstance(context).getRegId());
        // Taken from the AppSettings flag, which reads true until it is turned off.
        this.addParam("notification", AppSettings.getInstance(context).isNotice());
    }
    
    public CommonRequest(ApiDefinition api) {
        this(HttpsManager.context, api);
    }

}
