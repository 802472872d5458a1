/*
 * Applies a GenreTask result to GenresActivity: a non-empty apps_info array is saved through the
 * app manager, copied in order into the activity's apps list, and the list is redrawn. An empty or
 * missing result leaves the current list and saved data as they were, and failures are ignored.
 */
package cn.ralravex.applestore.activity;

import cn.ralravex.applestore.model.ClassifyAppInfo;
import cn.ralravex.applestore.model.GenreData;
import cn.ralravex.applestore.task.GenreTask;

class GenreLoadCallback implements cn.buding.common.async.TaskCallback {
  final GenresActivity activity;
  final GenreTask loadTask;

  GenreLoadCallback(GenresActivity activity, GenreTask loadTask) {
    this.activity = activity;
    this.loadTask = loadTask;
  }

  @Override
  public void onSuccess(cn.buding.common.async.BaseTask task, Object result) {
    // The bean comes from the task captured at construction, not from the result argument.
    GenreData data = loadTask.getBean();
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
