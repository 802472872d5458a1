// Stand-in for the maker's share SDK (sharing to WeChat, Weibo and QQ), written from this app's
// calls; it lets the app's code run and contacts no real service.
package cn.buding.share;

/**
 * The app's platform keys and the listener that gets every share outcome.
 */
public abstract class BaseShareConfig {
    public abstract String getAppName();

    public abstract String getAppDescription();

    public abstract String getWeiboAppKey();

    public abstract String getWeixinAppId();

    public abstract String getQQAppId();

    public abstract ShareListener getShareListener();
}
