package cn.ralravex.applestore.helper;

import android.graphics.drawable.Drawable;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import cn.buding.common.task.CallbackTask;
import cn.buding.common.util.TimeUtil;

/**
 * Helper for binding refresh events between pull-to-refresh view and certain
 * asynchronous task.
 */
public class PullRefreshHelper {

	/**
	 * Leaves the label unchanged when the task has never updated.
	 */
	public static void updateLastRefreshedLabel(CallbackTask task, PullToRefreshBase pullView) {
		long lTime = task.getLastUpdateTime();
		String timestr = null;
		if (lTime > 0) {
			timestr = TimeUtil.formatTime(lTime);
		}
		if (timestr != null) {
			pullView.setLastUpdatedLabel("最后更新时间：" + timestr);
		}
	}

	/**
	 * Binds the pull-to-refresh view with the asynchronous task, i.e., on task
	 * finished, the refresh routine of pull-to-refresh will be terminated
	 * automatically.
	 * 
	 * @param lastUpdatedLabel
	 *            Whether set a label to display the time of last updated by
	 *            this task
	 */
	public static void bindRefreshTask(CallbackTask task, PullToRefreshBase pullView, boolean lastUpdatedLabel) {
		// Does nothing when either argument is null.
		if (task == null || pullView == null) {
			return;
		}
		if (lastUpdatedLabel) {
			updateLastRefreshedLabel(task, pullView);
		}
		// The refresh animation stops on success, failure and cancel alike, so it cannot stay
		// stuck.
		task.addCallback(new PullRefreshTaskListener(pullView, lastUpdatedLabel, task));
		task.setOnCancelListener(new PullRefreshCancelListener(pullView));
	}

	public static void setupPullToRefresh(PullToRefreshBase pullView, PullToRefreshBase.OnRefreshListener listener, Drawable drawable) {

		pullView.getLoadingLayoutProxy().setPullLabel("下拉更新");
		pullView.getLoadingLayoutProxy().setRefreshingLabel("更新中，请耐心等待");
		pullView.getLoadingLayoutProxy().setReleaseLabel("释放开始更新");

		if (drawable != null) {
			pullView.getLoadingLayoutProxy().setLoadingDrawable(drawable);
		}
		pullView.setOnRefreshListener(listener);
	}
}
