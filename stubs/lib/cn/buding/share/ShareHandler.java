// Stand-in for the maker's share SDK (sharing to WeChat, Weibo and QQ), written from this app's
// calls; it lets the app's code run and contacts no real service.
package cn.buding.share;

/**
 * Shares content to one channel.
 */
public interface ShareHandler {
    void share(ShareEntity entity);
}
