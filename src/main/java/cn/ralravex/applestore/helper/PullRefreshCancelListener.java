/*
 * Ends the pull-to-refresh spinner when the bound task is cancelled, so the view does not stay
 * stuck refreshing.
 */
package cn.ralravex.applestore.helper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import cn.buding.common.task.BaseTask;
import cn.buding.common.task.CancelListener;

final class PullRefreshCancelListener implements CancelListener {
	final PullToRefreshBase pullView;

	PullRefreshCancelListener(PullToRefreshBase pullView) {
		this.pullView = pullView;
	}

	@Override
	public void onCancel(BaseTask event) {
		pullView.onRefreshComplete();
	}
}
