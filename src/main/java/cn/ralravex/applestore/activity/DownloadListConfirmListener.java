/*
 * Positive action of a download confirmation dialog in MyDownloadActivity. It starts the app's
 * download and then refreshes the list.
 */
package cn.ralravex.applestore.activity;

import android.content.DialogInterface;

import cn.ralravex.applestore.model.ClassifyAppInfo;

class DownloadListConfirmListener implements DialogInterface.OnClickListener {
    final MyDownloadActivity activity;
    final ClassifyAppInfo info;

    DownloadListConfirmListener(MyDownloadActivity myDownloadActivity, ClassifyAppInfo classifyAppInfo) {
        this.activity = myDownloadActivity;
        this.info = classifyAppInfo;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The refresh comes after the start call, so the list is rebuilt only once the download
        // has been requested.
        this.activity.startDownload(this.info);
        this.activity.refreshList();
    }
}
