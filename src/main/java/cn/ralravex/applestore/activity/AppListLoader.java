package cn.ralravex.applestore.activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs off the main thread to build a fresh app list; a null query result gives an empty one. The
 * shown list is swapped for it on the main thread (AppListPollRunnable).
 */
class AppListLoader implements Callable
{
	final AppManagerActivity activity;
	
	AppListLoader(AppManagerActivity activity)
	{
		this.activity = activity;
	}
	
	public List loadApps()
	{
		List list = activity.loadInstalledApps();
		return list == null ? new ArrayList() : list;
	}
	
	@Override
	public Object call()
	{
		return this.loadApps();
	}

}
