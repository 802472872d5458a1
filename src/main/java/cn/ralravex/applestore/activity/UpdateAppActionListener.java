/*
 * Handles an update row's action button by switching on the app's numeric state, the same way as
 * the favorites handler but with the update activity's appManager and download warning. Depending
 * on state it starts, resumes, pauses or restarts a download, opens the app, or installs the
 * downloaded file. Branches that need the network return early when checkNetwork fails. Every
 * other path redraws the list and saves the app's state.
 */
package cn.ralravex.applestore.activity;

import android.view.View;

import cn.buding.common.net.NetworkUtil;
import cn.ralravex.applestore.download.DownloadRequest;
import cn.ralravex.applestore.model.ClassifyAppInfo;

class UpdateAppActionListener implements View.OnClickListener
{
    final UpdateAppAdapter adapter;
    final ClassifyAppInfo  appInfo;

    UpdateAppActionListener(final UpdateAppAdapter adapter,
            final ClassifyAppInfo appInfo)
    {
        this.adapter = adapter;
        this.appInfo = appInfo;
    }

    public void onClick(final View v)
    {
        switch (appInfo.state)
        {
            case 1:
                if (!adapter.activity.checkNetwork())
                {
                    return;
                }

                if (NetworkUtil.isWifi(adapter.activity.context))
                {
                    adapter.activity.startDownload(appInfo);
                }
                else
                {
                    adapter.activity.showDownloadWarning(appInfo);
                }
                break;
            case 2:
                if (!adapter.activity.checkNetwork())
                {
                    return;
                }

                // State 2 is set to 5 before startDownload, unlike state 1, which does not change
                // the state here.
                appInfo.setState(5);
                adapter.activity.startDownload(appInfo);
                break;
            case 3:
                adapter.activity.intentLauncher.openApp(appInfo.app_bundleid);
                break;
            case 4:
                if (!adapter.activity.checkNetwork())
                {
                    return;
                }

                appInfo.setState(5);
                adapter.activity.downloadManager.resume(appInfo.app_download);
                break;
            case 5:
                // Pause is called before the state is set to 4. A later click in state 4 resumes
                // and sets 5 again.
                adapter.activity.downloadManager.pause(appInfo.app_download);
                appInfo.setState(4);
                break;
            case 6:
                adapter.activity.intentLauncher.installApk(appInfo.app_download);
                break;
            case 7:
                if (!adapter.activity.checkNetwork())
                {
                    return;
                }

                // State 7 starts a fresh request with progress reset to 0, targeting appManager's
                // download directory.
                appInfo.setProgress(0);
                DownloadRequest request = new DownloadRequest(
                        appInfo.app_download,
                        adapter.activity.appManager.getDownloadDir());
                appInfo.setState(5);
                adapter.activity.downloadManager.start(request, true);
                break;
            default:
                break;
        }

        if (adapter.activity.appAdapter != null)
        {
            adapter.activity.appAdapter.notifyDataSetChanged();
        }
        adapter.activity.appManager.saveAppState(appInfo);
    }
}
