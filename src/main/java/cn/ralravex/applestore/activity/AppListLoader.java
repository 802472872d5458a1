package cn.ralravex.applestore.activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs off the main thread to refill the activity's app list; a null query result leaves it empty.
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
		List list = new ArrayList();
		list = activity.initBaseLayout();
		// The shared list is cleared before refilling, so readers see an empty list mid-load.
		activity.appInfos.clear();
		if(list != null)
			activity.appInfos.addAll(list);
		return activity.appInfos;
	}
	
	@Override
	public Object call()
	{
		return this.loadApps();
	}

}
