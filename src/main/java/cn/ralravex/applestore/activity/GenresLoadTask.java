/*
 * Background task that refreshes the state of every app in GenresActivity's apps list against the
 * app manager's saved apps, which are fetched once and reused for each item.
 */
package cn.ralravex.applestore.activity;

import android.content.Context;

import cn.ralravex.applestore.model.ClassifyAppInfo;

import java.util.List;

class GenresLoadTask extends cn.buding.common.async.BaseTask {
  final GenresActivity activity;

  public GenresLoadTask(GenresActivity activity, Context context) {
    super(context);
    this.activity = activity;
  }

  protected Object refreshAppStates(Void... params) {
    List classifyAppInfos = activity.appManager.getSavedApps();
    for (int i = 0; i < activity.apps.size(); i ++) {
      ClassifyAppInfo info = activity.apps.get(i);
      activity.appManager.refreshState(info, classifyAppInfos);
    }
    // The return value only marks that the loop finished.
    return 1;
  }

  @Override
  protected Object doInBackground(Object[] params) {
    // The framework's Object[] is cast to Void[]; the params themselves are unused.
    return refreshAppStates((Void[]) params);
  }
}
