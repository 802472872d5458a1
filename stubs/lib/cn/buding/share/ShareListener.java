// Stand-in for the maker's share SDK (sharing to WeChat, Weibo and QQ), written from this app's
// calls; it lets the app's code run and contacts no real service.
package cn.buding.share;

/**
 * Receives the outcome of a share.
 */
public interface ShareListener {
    void onShareSuccess(ShareChannel channel, String tokenInfo);

    void onShareFailed(ShareChannel channel, String tokenInfo);

    void onShareCancelled(ShareChannel channel, String tokenInfo);

    /** The platform's app is missing or too old. */
    void onShareUnavailable(ShareChannel channel, String tokenInfo);

    /** No answer came back from the platform in time. */
    void onShareTimeout(ShareChannel channel, String tokenInfo);
}
