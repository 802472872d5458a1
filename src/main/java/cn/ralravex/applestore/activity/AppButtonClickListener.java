/*
 * Handles taps on a row's action button by switching on the app's numeric state: it starts,
 * resumes, pauses or restarts a download, or opens or installs the app. Each branch that needs the
 * network returns early when checkNetwork fails, so no list redraw and no state save happen then.
 * Every other path redraws the activity's list and saves the info's state through the app manager.
 */
package cn.ralravex.applestore.activity;

import android.view.View;

import cn.buding.common.net.NetworkUtil;
import cn.ralravex.applestore.download.DownloadRequest;
import cn.ralravex.applestore.model.ClassifyAppInfo;

class AppButtonClickListener implements View.OnClickListener {
	final GenresAppAdapter adapter;
	final ClassifyAppInfo info;

	AppButtonClickListener(GenresAppAdapter adapter, ClassifyAppInfo info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		switch (info.state) {
		case 1:
			if (adapter.activity.checkNetwork()) {
				// A download starts at once only on Wi-Fi; otherwise showMobileDataDialog is given
				// the info instead.
				if (NetworkUtil.isWifi(adapter.activity.context)) {
					adapter.activity.startDownload(info);
				} else {
					adapter.activity.showMobileDataDialog(info);
				}
			} else {
				return;
			}
			break;
		case 2:
			if (adapter.activity.checkNetwork()) {
				// After this tap the state is 5, so the next tap lands in case 5 and pauses the
				// download.
				info.setState(5);
				adapter.activity.startDownload(info);
			} else {
				return;
			}
			break;
		case 3:
			adapter.activity.intentLauncher.openApp(info.app_bundleid);
			break;
		case 4:
			if (adapter.activity.checkNetwork()) {
				info.setState(5);
				adapter.activity.downloadManager.resume(info.app_download);
			} else {
				return;
			}
			break;
		case 5:
			adapter.activity.downloadManager.pause(info.app_download);
			info.setState(4);
			break;
		case 6:
			adapter.activity.intentLauncher.installApk(info.app_download);
			break;
		case 7:
			if (adapter.activity.checkNetwork()) {
				// Restarts from scratch: progress is zeroed, and a new request for the same
				// address targets the app manager's download directory.
				info.setProgress(0);
				DownloadRequest request = new DownloadRequest(info.app_download, adapter.activity.appManager.getDownloadDir());
				info.setState(5);
				adapter.activity.downloadManager.start(request, true);
			} else {
				return;
			}
			break;
		default:
			break;
		}

		if(adapter.activity.adapter != null)
			adapter.activity.adapter.notifyDataSetChanged();

		adapter.activity.appManager.saveAppState(info);

	}
}
