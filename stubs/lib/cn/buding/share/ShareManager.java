// Stand-in for the maker's share SDK (sharing to WeChat, Weibo and QQ), written from this app's
// calls; it lets the app's code run and contacts no real service.
package cn.buding.share;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base of the app's share manager: hands out share actions and keeps them until their activity
 * is released. The subclass supplies the config.
 */
public abstract class ShareManager {
    private final List<ShareAction> actions = new ArrayList<ShareAction>();

    protected ShareManager() {
    }

    public abstract BaseShareConfig getShareConfig();

    public ShareAction createAction(Activity activity, ShareChannel channel) {
        ShareAction action = new ShareAction(this, activity, channel);
        synchronized (actions) {
            actions.add(action);
        }
        return action;
    }

    public ShareHandler getShareHandler(Activity activity, ShareChannel channel) {
        return createAction(activity, channel);
    }

    /**
     * Drops the actions made for this activity.
     */
    public void release(Activity activity) {
        synchronized (actions) {
            Iterator<ShareAction> it = actions.iterator();
            while (it.hasNext()) {
                ShareAction action = it.next();
                if (action.activity == activity) {
                    action.activity = null;
                    it.remove();
                }
            }
        }
    }
}
