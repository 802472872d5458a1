/*
 * Completion callback for an update-check task on MainActivity. It caches the returned update
 * list, and when that list is non-empty it clears the "key_update_click" flag, shows the update
 * icon and, if asked, posts a notification naming the apps. The parsed bean is read from the task
 * captured at construction rather than from the result argument, and failures are ignored.
 */
package cn.ralravex.applestore.activity;

import android.view.View;

import cn.ralravex.applestore.config.UpdatableAppCache;
import cn.ralravex.applestore.helper.NotificationHelper;
import cn.ralravex.applestore.helper.SharedPrefs;
import cn.ralravex.applestore.model.AppUpdate;
import cn.ralravex.applestore.model.ClassifyAppInfo;
import cn.ralravex.applestore.task.NoticeApiTask;

class AppUpdateCallback implements cn.buding.common.async.TaskCallback {
  final MainActivity activity;
  final NoticeApiTask loadTask;
  /**
   * Both values come from the caller; tipsDay is the value written to "key_show_update_tips" once
   * a notification is posted.
   */
  final boolean showTips;
  final int tipsDay;

  AppUpdateCallback(MainActivity activity, NoticeApiTask loadTask, boolean showTips, int tipsDay) {
    this.activity = activity;
    this.loadTask = loadTask;
    this.showTips = showTips;
    this.tipsDay = tipsDay;
  }

  @Override
  public void onSuccess(cn.buding.common.async.BaseTask task, Object result) {
    AppUpdate appUpdate = (AppUpdate) loadTask.getBean();
    if(appUpdate != null && appUpdate.data != null) {
      // The list reaches the cache before the length check, so an empty update list is saved too.
      UpdatableAppCache.getInstance(activity).saveUpdates(appUpdate.data);
      if(appUpdate.data.length > 0) {
        // Names are joined with two spaces after each, e.g. apps A and B give "A  B  ", which
        // becomes the notification body.
        StringBuilder stringBuilder = new StringBuilder();
        for(ClassifyAppInfo info : appUpdate.data) {
          stringBuilder.append(info.app_name + "  ");
        }
        SharedPrefs.putBoolean(activity.context, "key_update_click", false);
        activity.appUpdateIcon.setVisibility(View.VISIBLE);
        if (showTips) {
          NotificationHelper.showUpdateNotification(activity.context,
                  "您有" + appUpdate.data.length + "款应用需要更新！",
                  stringBuilder.toString(),
                  "", false);
          // The tips day is saved only after the notification is shown.
          SharedPrefs.putInt(activity.context, "key_show_update_tips", tipsDay);
        }
      }
    }
  }

  @Override
  public void onFail(cn.buding.common.async.BaseTask task, Object result) {
  }
}
