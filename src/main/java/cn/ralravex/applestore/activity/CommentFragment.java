/*
 * Shows the comments for one app, passed in the arguments under "key_classify_info", in a paged
 * list. Setup fills the list from CommentManager's cache, wires CommentAdapter into a
 * PageableListController and fetches the first page, which CommentLoadCallback uses to replace the
 * list. When the controller asks for more, onLoadPage requests the page after the last loaded
 * comment's page and hands the result to CommentPageCallback. That callback sets hasMore false
 * once a page comes back empty, and the next onLoadPage then shows the end state instead of
 * loading.
 */
package cn.ralravex.applestore.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import cn.ralravex.applestore.R;
import cn.ralravex.applestore.api.ApiRequests;
import cn.ralravex.applestore.config.CommentManager;
import cn.ralravex.applestore.helper.TaskUtils;
import cn.ralravex.applestore.model.ClassifyAppInfo;
import cn.ralravex.applestore.model.Comment;
import cn.ralravex.applestore.model.Comment.CommentModel;
import cn.ralravex.applestore.task.RecommendApiTask;
import cn.ralravex.applestore.widget.OnLoadPageListener;
import cn.ralravex.applestore.widget.PageableListController;

import java.util.ArrayList;
import java.util.List;

public class CommentFragment extends BaseFragment implements OnLoadPageListener {

	@Override
	public boolean isTitleVisible() {
		return false;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_comment;
	}

	private PageableListController loadMoreHelper;
	private cn.buding.common.async.BaseTask refreshTask;
	private cn.buding.common.async.BaseTask loadMoreTask;
	private ListView listView;
	/**
	 * Page to request next; it starts at 0 and keeps its last value while comments is empty.
	 */
	private int pageIndex;

	/**
	 * CommentPageCallback reads this to choose between replacing and appending items; onLoadPage
	 * sets it to false.
	 */
	boolean refresh;
	CommentManager commentCache;
	CommentAdapter commentAdapter;

	View emptyView;
	ClassifyAppInfo appInfo;
	/**
	 * Shared with CommentAdapter and the callbacks, which clear and refill it in place; final, so
	 * they all keep hold of the same list.
	 */
	final List comments = new ArrayList();
	Animation praiseAnimation;
	boolean hasMore = true;

	@Override
	protected void onInitViews() {
		super.onInitViews();

		Bundle bundle = getArguments();
		// Without this argument no views or helpers are set up and nothing loads.
		if (bundle != null && bundle.containsKey("key_classify_info")) {
			Object obj = bundle.get("key_classify_info");

			if (obj instanceof ClassifyAppInfo) {
				appInfo = (ClassifyAppInfo) obj;
			}

			commentCache = CommentManager.getInstance(getActivity());

			listView = (ListView) findView(R.id.lv_commment_container);
			emptyView = findView(R.id.tv_empty);

			loadMoreHelper = new PageableListController(listView);

			// 读取缓存
			Comment comment = commentCache.getComment(appInfo.app_id);
			if (comment != null && comment.data != null) {
				comments.clear();
				for (CommentModel model : comment.data) {
					// Each cached model is tagged with its page number so onLoadPage can work out
					// the next page from the last item.
					model.setPage(comment.page);
					comments.add(model);
				}
			}

			commentAdapter = new CommentAdapter(this);
			loadMoreHelper.setAdapter(commentAdapter);

			praiseAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_plus_one);

			loadMoreHelper.setLoadPageListener(this);
			loadMoreHelper.setPagination(1000, 3, 0);

			loadData();
		}
	}

	private cn.buding.common.async.BaseTask createLoadTask(PageableListController listController, int page) {
		RecommendApiTask task = null;
		if (getActivity() != null && appInfo != null) {
			task = new RecommendApiTask(getActivity(), ApiRequests.createComments(appInfo.app_id, page));
			task.setCallback(new CommentPageCallback(this, task, listController, page));
		}
		return task;
	}

	@Override
	public void onLoadPage(PageableListController listController, int page) {
		if (listController != null) {
			TaskUtils.cancelTask(refreshTask);

			// A load still running is left alone, so repeated triggers don't start overlapping
			// requests; the refresh task is cancelled in every case.
			if (TaskUtils.isTaskFinished(loadMoreTask)) {
				TaskUtils.cancelTask(loadMoreTask);
				if (!hasMore) {
					listController.setLoadingState(3);
					// the end bar's relayout would call this again at once: stop auto-loading
					listController.setAutoLoadEnabled(false);
				} else {
					refresh = false;
					if (!comments.isEmpty()) {
						// E.g. if the last comment came from page 2, page 3 is requested.
						pageIndex = ((CommentModel) comments.get(comments.size() - 1)).getPage() + 1;
					}
					loadMoreTask = createLoadTask(listController, pageIndex);
					if (loadMoreTask != null) {
						listController.setLoadingState(1);
						listController.setAutoLoadEnabled(true);
						loadMoreTask.execute();
					}
				}
			}
		}
	}

	protected void fetchComments(boolean showProgress) {
		if (getActivity() != null && appInfo != null) {
			// Always asks for page 0, with no controller involved; CommentLoadCallback replaces
			// the whole list with the result.
			RecommendApiTask loadTask = new RecommendApiTask(context, ApiRequests.createComments(appInfo.app_id, 0L));
			loadTask.setShowProgress(showProgress);
			loadTask.setCallback(new CommentLoadCallback(this, loadTask));
			loadTask.execute();
		}
	}

	public void reload() {
		fetchComments(true);
	}

	@Override
	protected void loadData() {
		fetchComments(false);
	}
}
