/*
 * Does the same save, replace and redraw as GenreLoadCallback, but reads the result from the
 * activity's currentTask when the callback runs instead of from a captured task.
 */
package cn.ralravex.applestore.activity;

import cn.ralravex.applestore.model.ClassifyAppInfo;
import cn.ralravex.applestore.model.GenreData;

class GenreRefreshCallback implements cn.buding.common.async.TaskCallback {
  final GenresActivity activity;

  GenreRefreshCallback(GenresActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onSuccess(cn.buding.common.async.BaseTask task, Object result) {
    // If currentTask points at a newer task by the time this runs, that task's bean is the one
    // applied.
    GenreData data = activity.currentTask.getBean();
    if (data != null && data.data != null) {
      if (data.data.apps_info != null && data.data.apps_info.length > 0) {
        activity.appManager.saveGenre(data);
        activity.apps.clear();
        for (int i = 0; i < data.data.apps_info.length; i ++) {
          ClassifyAppInfo info = data.data.apps_info[i];
          activity.apps.add(info);
        }
        activity.adapter.notifyDataSetChanged();
      }
    }
  }

  @Override
  public void onFail(cn.buding.common.async.BaseTask task, Object result) {
  }
}
