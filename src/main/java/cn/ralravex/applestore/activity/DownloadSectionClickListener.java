/*
 * Handles taps on the action area of a download-list section header, choosing what to do by the
 * section key. "history" logs an analytics event and opens the delete dialog. "downloading" pauses
 * or starts every item in downloadingItems depending on the activity's loading flag, then flips
 * that flag and refreshes the list. Any other key does nothing.
 */
package cn.ralravex.applestore.activity;

import android.view.View;

import cn.ralravex.applestore.helper.UmengAnalytics;
import cn.ralravex.applestore.model.ClassifyAppInfo;

/**
 * 分组按钮点击事件
 */
class DownloadSectionClickListener implements View.OnClickListener {
    final DownloadListAdapter adapter;
    final String sectionKey;

    DownloadSectionClickListener(DownloadListAdapter downloadListAdapter, String sectionKey) {
        this.adapter = downloadListAdapter;
        this.sectionKey = sectionKey;
    }

    @Override
    public void onClick(View view) {
        if (this.sectionKey.equals("history")) {
            UmengAnalytics.trackEvent(this.adapter.activity.context, "DOWNLOAD_CLEAR");
            this.adapter.activity.showDeleteDialog();
        }
        if (this.sectionKey.equals("downloading")) {
            if (this.adapter.activity.loading) {
                UmengAnalytics.trackEvent(this.adapter.activity.context, "DOWNLOAD_ALL_PAUSE");
                for (ClassifyAppInfo appInfo : this.adapter.activity.downloadingItems) {
                    // Pause-all touches only items in state 5. Each one is set to 4, gets the
                    // matching state text, is paused and is saved, and items in other states are
                    // left alone.
                    if (appInfo.state == 5) {
                        appInfo.setState(4);
                        appInfo.setState_text(this.adapter.activity.appStore.getStateText(4));
                        this.adapter.activity.downloadManager.pause(appInfo.app_download);
                        this.adapter.activity.appStore.saveAppState(appInfo);
                    }
                }
            } else {
                UmengAnalytics.trackEvent(this.adapter.activity.context, "DOWNLOAD_ALL_START");
                for (ClassifyAppInfo appInfo : this.adapter.activity.downloadingItems) {
                    // Start-all sets every item to 5 and resumes it whatever its previous state,
                    // including items that were not paused.
                    appInfo.setState(5);
                    appInfo.setState_text(this.adapter.activity.appStore.getStateText(5));
                    this.adapter.activity.downloadManager.resume(appInfo.app_download);
                    this.adapter.activity.appStore.saveAppState(appInfo);
                }
            }
            // Flipping after the loop changes the header label on the next refresh. After a
            // pause-all, true becomes false and the header reads "全部开始".
            this.adapter.activity.loading = !this.adapter.activity.loading;
            this.adapter.activity.refreshList();
        }
    }
}
