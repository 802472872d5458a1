/*
 * Handles the result of a favorites check request made for MainActivity. On success it reads the
 * parsed CheckFav from the task. If that reports an update, it stores false under "key_fav_click"
 * and shows the favorites update icon; failures are ignored.
 */
package cn.ralravex.applestore.activity;

import android.view.View;

import cn.buding.common.task.BaseTask;
import cn.buding.common.task.TaskListener;
import cn.ralravex.applestore.task.FeedbackApiTask;
import cn.ralravex.applestore.helper.SharedPrefs;
import cn.ralravex.applestore.model.CheckFav;

class FavCheckListener implements TaskListener {
    final MainActivity activity;
    final FeedbackApiTask favSource;

    FavCheckListener(MainActivity activity, FeedbackApiTask feedbackApiTask) {
        this.activity = activity;
        this.favSource = feedbackApiTask;
    }

    @Override
    public void onSuccess(BaseTask task, Object result) {
        CheckFav checkFav = (CheckFav) this.favSource.getBean();
        // A null bean or null data counts as no update, so neither the preference nor the icon
        // changes.
        boolean hasUpdate = (checkFav == null || checkFav.data == null) ? false : checkFav.data.update;
        if (hasUpdate) {
            SharedPrefs.putBoolean(this.activity.context, "key_fav_click", false);
            this.activity.favoriteUpdateIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFailure(BaseTask task, Object result) {
    }
}
