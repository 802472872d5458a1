/*
 * Runs when the clear-history dialog is confirmed. Every app in the activity's historyItems is
 * removed from the download manager and from the app store, then the list is rebuilt once. The
 * checkbox decides whether downloaded files go too.
 */
package cn.ralravex.applestore.activity;

import android.content.DialogInterface;
import android.widget.CheckBox;

import cn.ralravex.applestore.model.ClassifyAppInfo;

class ClearHistoryConfirmListener implements DialogInterface.OnClickListener {
    final MyDownloadActivity activity;
    final CheckBox checkBox;

    ClearHistoryConfirmListener(MyDownloadActivity myDownloadActivity, CheckBox checkBox) {
        this.activity = myDownloadActivity;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        for (ClassifyAppInfo classifyAppInfo : this.activity.historyItems) {
            // Checked calls removeTaskAndFile; unchecked calls removeTask, which drops only the
            // task.
            if (this.checkBox.isChecked()) {
                this.activity.downloadManager.removeTaskAndFile(classifyAppInfo.app_download);
            } else {
                this.activity.downloadManager.removeTask(classifyAppInfo.app_download);
            }
            this.activity.appStore.removeApp(classifyAppInfo);
        }
        this.activity.refreshList();
    }
}
