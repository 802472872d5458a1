/*
 * On success, shows a toast. On an unfavorite, it also removes the app id from the local favorite
 * store. It then sets the favorite button's selected state to match the request; failures change
 * nothing.
 */
package cn.ralravex.applestore.activity;

import cn.buding.common.task.BaseTask;
import cn.buding.common.task.TaskListener;
import cn.buding.common.widget.ToastUtil;

/**
 * 收藏/取消收藏请求完成后的回调
 * 显示提示并更新收藏按钮状态
 */
class FavoriteToggleListener implements TaskListener {
    final AppDetailActivity activity;
    /**
     * The state the request asked for: true means the app was added, false means it was removed.
     */
    final boolean isFavorite;

    FavoriteToggleListener(AppDetailActivity appDetailActivity, boolean isFavorite) {
        this.activity = appDetailActivity;
        this.isFavorite = isFavorite;
    }

    @Override
    public void onSuccess(BaseTask task, Object result) {
        if (this.isFavorite) {
            ToastUtil.make(this.activity, "收藏成功").show();
        } else {
            this.activity.favoriteStore.removeFavorite(this.activity.appInfo.app_id);
            ToastUtil.make(this.activity, "取消收藏").show();
        }
        // The button reflects the new state only after the request succeeds.
        this.activity.favoriteButton.setSelected(this.isFavorite);
    }

    @Override
    public void onFailure(BaseTask task, Object result) {
    }
}
