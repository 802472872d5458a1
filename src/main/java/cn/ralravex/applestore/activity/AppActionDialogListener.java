/*
 * Dialog button handler that starts downloading the captured app through GenresActivity, then
 * redraws the activity's list so the row shows the new state.
 */
package cn.ralravex.applestore.activity;

import android.content.DialogInterface;

import cn.ralravex.applestore.model.ClassifyAppInfo;

class AppActionDialogListener implements DialogInterface.OnClickListener {
  final GenresActivity activity;
  final ClassifyAppInfo info;

  AppActionDialogListener(GenresActivity activity, ClassifyAppInfo info) {
    this.activity = activity;
    this.info = info;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.startDownload(info);
    // The adapter field can be null, so the redraw is skipped then, but the download has already
    // started.
    if (activity.adapter != null) {
      activity.adapter.notifyDataSetChanged();
    }
  }
}
