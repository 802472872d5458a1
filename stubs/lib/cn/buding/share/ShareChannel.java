// Stand-in for the maker's share SDK (sharing to WeChat, Weibo and QQ), written from this app's
// calls; it lets the app's code run and contacts no real service.
package cn.buding.share;

/**
 * The platforms a share can go to.
 */
public enum ShareChannel {
    WEIXIN, FRIEND_CIRCLE, WEIBO, QQ, QZONE
}
