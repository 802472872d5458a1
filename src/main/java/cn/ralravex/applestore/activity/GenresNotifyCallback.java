/*
 * Redraws GenresActivity's list after a task succeeds, ignoring the result and any failure; unlike
 * some other callers, it does not check the adapter for null first.
 */
package cn.ralravex.applestore.activity;

class GenresNotifyCallback implements cn.buding.common.async.TaskCallback {
  final GenresActivity activity;

  GenresNotifyCallback(GenresActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onSuccess(cn.buding.common.async.BaseTask task, Object result) {
    activity.adapter.notifyDataSetChanged();
  }

  @Override
  public void onFail(cn.buding.common.async.BaseTask task, Object result) {
  }
}
