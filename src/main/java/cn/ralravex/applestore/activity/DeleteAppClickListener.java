/*
 * Deletes one app from the download list when its delete text is tapped.
 */
package cn.ralravex.applestore.activity;

import android.view.View;

import cn.ralravex.applestore.model.ClassifyAppInfo;

class DeleteAppClickListener implements View.OnClickListener {
    final DownloadListAdapter adapter;
    final ClassifyAppInfo info;

    DeleteAppClickListener(DownloadListAdapter downloadListAdapter, ClassifyAppInfo classifyAppInfo) {
        this.adapter = downloadListAdapter;
        this.info = classifyAppInfo;
    }

    @Override
    public void onClick(View view) {
        // The download is cancelled before its task and file are removed. The app record is then
        // dropped from the store and the whole list is refreshed.
        this.adapter.activity.downloadManager.cancel(this.info.app_download);
        this.adapter.activity.downloadManager.removeTaskAndFile(this.info.app_download);
        this.adapter.activity.appStore.removeApp(this.info);
        this.adapter.activity.refreshList();
    }
}
