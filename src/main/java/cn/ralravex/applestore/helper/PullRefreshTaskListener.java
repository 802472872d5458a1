/*
 * Task callback that ends the pull-to-refresh animation whether the task succeeds or fails, and on
 * success may refresh the last-updated label.
 */
package cn.ralravex.applestore.helper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import cn.buding.common.task.BaseTask;
import cn.buding.common.task.CallbackTask;
import cn.buding.common.task.TaskCallback;

final class PullRefreshTaskListener implements TaskCallback {
	final PullToRefreshBase pullView;
	final boolean updateTime;
	final CallbackTask task;

	PullRefreshTaskListener(PullToRefreshBase pullView, boolean updateTime, CallbackTask task) {
		this.pullView = pullView;
		this.updateTime = updateTime;
		this.task = task;
	}

	@Override
	public void onSuccess(BaseTask task, Object result) {
		pullView.onRefreshComplete();
		if (updateTime) {
			// Uses the task captured at bind time rather than the callback argument to read the
			// last update time.
			PullRefreshHelper.updateLastRefreshedLabel(this.task, pullView);
		}
	}

	@Override
	public void onFailure(BaseTask task, Object result) {
		pullView.onRefreshComplete();
	}
}
