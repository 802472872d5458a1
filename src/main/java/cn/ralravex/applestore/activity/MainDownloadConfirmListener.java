/*
 * Positive action of the main screen's download confirmation dialog. It starts the app's download,
 * then redraws the category list.
 */
package cn.ralravex.applestore.activity;

import android.content.DialogInterface;

import cn.ralravex.applestore.model.ClassifyAppInfo;

class MainDownloadConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final ClassifyAppInfo info;

    MainDownloadConfirmListener(MainActivity mainActivity, ClassifyAppInfo classifyAppInfo) {
        this.activity = mainActivity;
        this.info = classifyAppInfo;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.activity.startDownload(this.info);
        // The adapter field can be null, so the list is notified only once it has been set.
        if (this.activity.adapter != null) {
            this.activity.adapter.notifyDataSetChanged();
        }
    }
}
