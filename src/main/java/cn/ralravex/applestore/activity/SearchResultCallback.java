/*
 * Replaces GenresActivity's apps with a search result, giving each app its current state from the
 * app manager's saved apps before adding it, then redraws the list. An empty or missing result
 * keeps the existing list.
 */
package cn.ralravex.applestore.activity;

import cn.ralravex.applestore.model.ClassifyAppInfo;
import cn.ralravex.applestore.model.SearchApp;
import cn.ralravex.applestore.task.DetailExtraApiTask;

import java.util.List;

class SearchResultCallback implements cn.buding.common.async.TaskCallback {
  final GenresActivity activity;
  final DetailExtraApiTask loadTask;

  SearchResultCallback(GenresActivity activity, DetailExtraApiTask loadTask) {
    this.activity = activity;
    this.loadTask = loadTask;
  }

  @Override
  public void onSuccess(cn.buding.common.async.BaseTask task, Object result) {
    // The bean comes from the task captured at construction, not from the result argument.
    SearchApp search = (SearchApp) loadTask.getBean();
    if (search != null && search.data != null && search.data.length > 0) {
      activity.apps.clear();
      // The saved apps are read once and checked against every search result.
      List classifyAppInfos = activity.appManager.getSavedApps();
      for (ClassifyAppInfo info : search.data) {
        activity.appManager.refreshState(info, classifyAppInfos);
        activity.apps.add(info);
      }
      activity.adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onFail(cn.buding.common.async.BaseTask task, Object result) {
  }
}
