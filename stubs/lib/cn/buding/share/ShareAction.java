// Stand-in for the maker's share SDK (sharing to WeChat, Weibo and QQ), written from this app's
// calls; it lets the app's code run and contacts no real service.
package cn.buding.share;

import android.app.Activity;

/**
 * Shares to one channel from one activity. No platform app is opened: the share counts as done
 * and the outcome goes to the config's listener.
 */
public class ShareAction implements ShareHandler {
    private static ShareChannel lastChannel;
    private static ShareEntity lastEntity;

    private final ShareManager manager;
    private final ShareChannel channel;
    Activity activity;

    ShareAction(ShareManager manager, Activity activity, ShareChannel channel) {
        this.manager = manager;
        this.activity = activity;
        this.channel = channel;
    }

    @Override
    public void share(ShareEntity entity) {
        lastChannel = channel;
        lastEntity = entity;
        BaseShareConfig config = manager.getShareConfig();
        ShareListener listener = config == null ? null : config.getShareListener();
        if (listener == null) {
            return;
        }
        if (entity == null) {
            listener.onShareFailed(channel, null);
        } else {
            listener.onShareSuccess(channel, null);
        }
    }

    /** The channel of the last share, or null if none was made. */
    public static ShareChannel getLastSharedChannel() {
        return lastChannel;
    }

    /** The entity of the last share, or null if none was made. */
    public static ShareEntity getLastSharedEntity() {
        return lastEntity;
    }
}
