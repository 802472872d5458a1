/*
 * Handles taps on the state button of an app row in the main category list, picking an action from
 * the app's numeric state. Each branch that needs the network checks it first and returns early
 * when it is unavailable, so the adapter refresh and the state save at the end are skipped.
 * Branches that finish notify the main activity's adapter and then persist the app's state through
 * the app data manager.
 */
package cn.ralravex.applestore.activity;

import android.view.View;

import cn.buding.common.net.NetworkUtil;
import cn.ralravex.applestore.download.DownloadRequest;
import cn.ralravex.applestore.model.ClassifyAppInfo;

class ClassifyActionClickListener implements View.OnClickListener {
    final ClassifyListAdapter adapter;
    final ClassifyAppInfo info;

    ClassifyActionClickListener(ClassifyListAdapter classifyListAdapter, ClassifyAppInfo classifyAppInfo) {
        this.adapter = classifyListAdapter;
        this.info = classifyAppInfo;
    }

    // 按应用当前状态执行下载、暂停、继续、打开或安装
    @Override
    public void onClick(View view) {
        // State 1 on a non-Wi-Fi connection shows a confirmation before downloading, while on
        // Wi-Fi the download starts at once. An early return leaves the state as it was and saves
        // nothing.
        switch (this.info.state) {
            case 1:
                if (this.adapter.activity.checkNetwork()) {
                    if (!NetworkUtil.isWifi(this.adapter.activity.context)) {
                        this.adapter.activity.showDownloadConfirm(this.info);
                    } else {
                        this.adapter.activity.startDownload(this.info);
                    }
                    break;
                } else {
                    return;
                }
            case 2:
                if (this.adapter.activity.checkNetwork()) {
                    // State 2 is set to 5 before startDownload, so the row redraws in the running
                    // state right after the tap.
                    this.info.setState(5);
                    this.adapter.activity.startDownload(this.info);
                    break;
                }
                return;
            case 3:
                this.adapter.activity.intentLauncher.openApp(this.info.app_bundleid);
                break;
            case 4:
                if (this.adapter.activity.checkNetwork()) {
                    this.info.setState(5);
                    this.adapter.activity.downloadManager.resume(this.info.app_download);
                    break;
                }
                return;
            case 5:
                // Pausing moves state 5 to 4, and a second tap lands in case 4, which resumes the
                // task and sets 5 again.
                this.adapter.activity.downloadManager.pause(this.info.app_download);
                this.info.setState(4);
                break;
            case 6:
                this.adapter.activity.intentLauncher.installApk(this.info.app_download);
                break;
            case 7:
                if (this.adapter.activity.checkNetwork()) {
                    // State 7 starts over: progress is reset to 0 and a new request into the data
                    // manager's download directory is started with true as its second argument.
                    this.info.setProgress(0);
                    DownloadRequest downloadRequest = new DownloadRequest(this.info.app_download, this.adapter.activity.appDataManager.getDownloadDir());
                    this.info.setState(5);
                    this.adapter.activity.downloadManager.start(downloadRequest, true);
                    break;
                }
                return;
        }
        // The activity's adapter field can be null, so the list is notified only once it has been
        // set.
        if (this.adapter.activity.adapter != null) {
            this.adapter.activity.adapter.notifyDataSetChanged();
        }
        this.adapter.activity.appDataManager.saveAppState(this.info);
    }
}
