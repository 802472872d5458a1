/*
 * Task callback that asks the update activity to choose its display after a successful run; a
 * failure does nothing.
 */
package cn.ralravex.applestore.activity;

import cn.buding.common.task.BaseTask;
import cn.buding.common.task.TaskCallback;

class UpdateRefreshCallback implements TaskCallback
{
	final UpdateAppActivity	activity;

	UpdateRefreshCallback(final UpdateAppActivity activity)
	{
		this.activity = activity;
	}

	public void onSuccess(final BaseTask task, final Object result)
	{
		activity.showUpdatesOrRecommended();
	}

	public void onFailure(final BaseTask task, final Object result)
	{
	}
}
