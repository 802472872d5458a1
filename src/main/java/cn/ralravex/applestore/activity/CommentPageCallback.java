/*
 * Handles one page of comments requested by CommentFragment.onLoadPage. It resets the controller's
 * pagination to the requested page, then tags each model with the response's page and hands them
 * to the controller, replacing the items when the fragment's refresh flag is set and appending
 * them otherwise. A missing or empty page instead sets hasMore false, so the next onLoadPage shows
 * the end state rather than loading.
 */
package cn.ralravex.applestore.activity;

import cn.ralravex.applestore.model.Comment;
import cn.ralravex.applestore.model.Comment.CommentModel;
import cn.ralravex.applestore.task.RecommendApiTask;
import cn.ralravex.applestore.widget.PageableListController;

import java.util.ArrayList;
import java.util.List;

class CommentPageCallback implements cn.buding.common.async.TaskCallback {

  final CommentFragment fragment;
  final RecommendApiTask loadTask;
  final PageableListController listController;
  final int page;

  CommentPageCallback(CommentFragment fragment, RecommendApiTask loadTask, PageableListController listController, int page) {
    this.fragment = fragment;
    this.loadTask = loadTask;
    this.listController = listController;
    this.page = page;
  }

  @Override
  public void onSuccess(cn.buding.common.async.BaseTask task, Object result) {
    Comment comment = (Comment) loadTask.getBean();
    // Runs before the data check, so an empty page also updates the controller's page number.
    listController.setPagination(1000, 3, page);
    if (comment != null && comment.data != null && comment.data.length > 0) {
      List models = new ArrayList();
      for (CommentModel model : comment.data) {
        model.setPage(comment.page);
        models.add(model);
      }
      if (fragment.refresh) {
        listController.setItems(models);
      } else {
        listController.appendItems(page, models);
      }
    } else {
      fragment.hasMore = false;
    }
  }

  @Override
  public void onFail(cn.buding.common.async.BaseTask task, Object result) {
  }
}
