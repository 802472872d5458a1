/*
 * Applies a finished AppDetailTask to its fragment. On success it stores the task's bean,
 * refreshes the fragment's views, then hands the detail to the fragment's listener in that order.
 * A failure changes nothing.
 */
package cn.ralravex.applestore.activity;

import cn.buding.common.async.BaseTask;
import cn.buding.common.async.TaskCallback;
import cn.ralravex.applestore.task.AppDetailTask;

class AppDetailLoadCallback implements TaskCallback
{
	final AppDetailFragment fragment;
	final AppDetailTask task;
	
	AppDetailLoadCallback(AppDetailFragment fragment, AppDetailTask task)
	{
		this.fragment = fragment;
		this.task = task;
	}
   
	@Override
	public void onSuccess(BaseTask process, Object obj)
	{
		this.fragment.appDetail = this.task.getBean();
		this.fragment.refreshContent();
		this.fragment.listener.onAppDetailLoaded(fragment.appDetail);
	}
	
	@Override
	public void onFail(BaseTask process, Object obj)
	{
	}

}
