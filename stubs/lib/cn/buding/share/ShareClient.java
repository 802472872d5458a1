// Stand-in for the maker's share SDK (sharing to WeChat, Weibo and QQ), written from this app's
// calls; it lets the app's code run and contacts no real service.
package cn.buding.share;

/**
 * A platform client; getApi() gives the platform's own API object.
 */
public class ShareClient {
    private final ShareChannel channel;
    private final Object api;

    ShareClient(ShareChannel channel, Object api) {
        this.channel = channel;
        this.api = api;
    }

    /**
     * For WEIXIN and FRIEND_CIRCLE an IWXAPI; null for the other channels.
     */
    public Object getApi() {
        return api;
    }
}
