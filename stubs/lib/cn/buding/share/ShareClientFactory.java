// Stand-in for the maker's share SDK (sharing to WeChat, Weibo and QQ), written from this app's
// calls; it lets the app's code run and contacts no real service.
package cn.buding.share;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Makes the platform client for a channel.
 */
public class ShareClientFactory {
    private static ShareClientFactory instance;

    private final Context appContext;

    private ShareClientFactory(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized ShareClientFactory getInstance(Context context) {
        if (instance == null) {
            instance = new ShareClientFactory(context);
        }
        return instance;
    }

    public ShareClient getClient(Activity activity, ShareChannel channel) {
        Object api = null;
        if (channel == ShareChannel.WEIXIN || channel == ShareChannel.FRIEND_CIRCLE) {
            api = WXAPIFactory.createWXAPI(activity != null ? activity : appContext);
        }
        return new ShareClient(channel, api);
    }
}
