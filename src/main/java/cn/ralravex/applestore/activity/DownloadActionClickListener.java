/*
 * Handles taps on the state button of a row in MyDownloadActivity's download list, choosing an
 * action from the app's numeric state. Off Wi-Fi, state 1 shows a mobile-data warning instead of
 * starting. The download directory and state saving come from appStore. Branches that need the
 * network return early when checkNetwork fails, so nothing is saved or refreshed.
 */
package cn.ralravex.applestore.activity;

import android.view.View;

import cn.buding.common.net.NetworkUtil;
import cn.ralravex.applestore.download.DownloadRequest;
import cn.ralravex.applestore.model.ClassifyAppInfo;

class DownloadActionClickListener implements View.OnClickListener {
    final DownloadListAdapter adapter;
    final ClassifyAppInfo info;

    DownloadActionClickListener(DownloadListAdapter downloadListAdapter, ClassifyAppInfo classifyAppInfo) {
        this.adapter = downloadListAdapter;
        this.info = classifyAppInfo;
    }

    // 按应用当前状态执行下载、暂停、继续、打开或安装
    @Override
    public void onClick(View view) {
        // The seven states map to these actions: 1 start, 2 start as 5, 3 open the app, 4 resume
        // as 5, 5 pause as 4, 6 install the file, 7 start a new request as 5.
        switch (this.info.state) {
            case 1:
                if (this.adapter.activity.checkNetwork()) {
                    if (!NetworkUtil.isWifi(this.adapter.activity.context)) {
                        this.adapter.activity.showMobileDataWarning(this.info);
                    } else {
                        this.adapter.activity.startDownload(this.info);
                    }
                    break;
                } else {
                    return;
                }
            case 2:
                if (this.adapter.activity.checkNetwork()) {
                    this.info.setState(5);
                    this.adapter.activity.startDownload(this.info);
                    break;
                } else {
                    return;
                }
            case 3:
                this.adapter.activity.intentLauncher.openApp(this.info.app_bundleid);
                break;
            case 4:
                if (this.adapter.activity.checkNetwork()) {
                    this.info.setState(5);
                    this.adapter.activity.downloadManager.resume(this.info.app_download);
                    break;
                } else {
                    return;
                }
            case 5:
                // Pausing moves state 5 to 4, and case 4 reverses it by resuming and setting 5.
                this.adapter.activity.downloadManager.pause(this.info.app_download);
                this.info.setState(4);
                break;
            case 6:
                this.adapter.activity.intentLauncher.installApk(this.info.app_download);
                break;
            case 7:
                if (this.adapter.activity.checkNetwork()) {
                    // A fresh request into the app store's download directory is built, and the
                    // app is marked 5 before the task starts.
                    DownloadRequest downloadRequest = new DownloadRequest(this.info.app_download, this.adapter.activity.appStore.getDownloadDir());
                    this.info.setState(5);
                    this.adapter.activity.downloadManager.start(downloadRequest, true);
                    break;
                } else {
                    return;
                }
        }
        // This is reached only by branches that end in break. The new state is saved first, then
        // the list is rebuilt.
        this.adapter.activity.appStore.saveAppState(this.info);
        this.adapter.activity.refreshList();
    }
}
