package cn.ralravex.applestore.activity;

import cn.ralravex.applestore.model.AppInfo;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Polls the load future every 50ms on the handler until done, then shows the list and starts
 * per-app size loading.
 */
class AppListPollRunnable implements Runnable
{
	final AppManagerActivity activity;
	final Future future;
	
	AppListPollRunnable(AppManagerActivity activity, Future future)
	{
		this.activity = activity;
		this.future = future;
	}
	
	@Override
	public void run()
	{
		if(future.isDone()) {
			try {
				// swapped here, on the main thread, so the list never sees a half-filled adapter
				List apps = (List) future.get();
				activity.appInfos.clear();
				activity.appInfos.addAll(apps);
			} catch (Exception e) {
				// a failed load keeps the list as it was
			}
			activity.loadingDialog.dismiss();
			activity.listView.setAdapter(activity.adapter);
			// Stops further polling once the list is ready.
			activity.handler.removeCallbacks(this);
			AppInfo info;
			// loadAppSize runs as the loop update, after each item is fetched, so every app gets
			// one size request.
			for(Iterator it = activity.appInfos.iterator(); it.hasNext(); activity.loadAppSize(activity, info)) {
				info = (AppInfo)it.next();
			}
			
		} else {
			// poll again until the app list has been loaded
			activity.handler.postDelayed(this, 50L);
		}
	}
	

}
