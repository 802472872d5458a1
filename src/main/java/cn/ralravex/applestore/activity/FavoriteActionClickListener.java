/*
 * Handles a favorite row's action button by switching on the app's numeric state. Depending on
 * that state it starts, resumes, pauses or restarts a download, opens the installed app, or
 * installs the downloaded file. Branches that need the network return early when checkNetwork
 * fails, which also skips the redraw and the save at the end. On every other path the favorites
 * list is redrawn and the app's state is saved through the activity's appStore.
 */
package cn.ralravex.applestore.activity;

import android.view.View;

import cn.buding.common.net.NetworkUtil;
import cn.ralravex.applestore.download.DownloadRequest;
import cn.ralravex.applestore.model.ClassifyAppInfo;

class FavoriteActionClickListener implements View.OnClickListener
{
    final FavoriteAdapter adapter;
    final ClassifyAppInfo appInfo;

    FavoriteActionClickListener(final FavoriteAdapter adapter,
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
                
                // Off Wi-Fi the download is not started here; the activity shows a mobile-data
                // warning for the app instead.
                if (NetworkUtil.isWifi(adapter.activity.context))
                {
                    adapter.activity.startDownload(appInfo);
                }
                else
                {
                    adapter.activity.showMobileDataWarning(appInfo);
                }
                break;
            case 3:
            	adapter.activity.intentLauncher.openApp(appInfo.app_bundleid);
                break;
            case 4:
            	if (!adapter.activity.checkNetwork())
            	{
            		return;
            	}
            	                
                // The state becomes 5 before resuming, so the redraw below already shows it, and
                // clicking again in state 5 pauses the download and sets 4.
                appInfo.setState(5);
                adapter.activity.downloadManager.resume(appInfo.app_download);
                break;
            case 5:
                adapter.activity.downloadManager.pause(appInfo.app_download);
                appInfo.setState(4);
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
            case 6:
                adapter.activity.intentLauncher.installApk(appInfo.app_download);
                break;
            case 7:
            	if (!adapter.activity.checkNetwork())
            	{
            		return;
            	}
            				
            	// State 7 restarts from zero with a new request into the cache's download directory.
            	appInfo.setProgress(0);
            	DownloadRequest request = new DownloadRequest(appInfo.app_download, adapter.activity.appStore.getDownloadDir());
            	appInfo.setState(5);
                adapter.activity.downloadManager.start(request, true);
                break;
            default:
                break;
        }
        
        if (adapter.activity.favoriteAdapter != null)
        {
            adapter.activity.favoriteAdapter.notifyDataSetChanged();
        }
        
        // Saving also runs for the default branch and for the states that only launch an intent,
        // since only the early returns avoid it.
        adapter.activity.appStore.saveAppState(appInfo);
    }
}
