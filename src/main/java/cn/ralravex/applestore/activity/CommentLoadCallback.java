/*
 * Handles the first-page comment fetch. On success it replaces the fragment's comments with the
 * returned ones, each tagged with the response's page, redraws the list, caches the response under
 * the app id and shows or hides the empty view.
 */
package cn.ralravex.applestore.activity;

import android.view.View;

import cn.ralravex.applestore.model.Comment;
import cn.ralravex.applestore.model.Comment.CommentModel;
import cn.ralravex.applestore.task.RecommendApiTask;

class CommentLoadCallback implements cn.buding.common.async.TaskCallback {

  final CommentFragment fragment;
  final RecommendApiTask loadTask;

  CommentLoadCallback(CommentFragment fragment, RecommendApiTask loadTask) {
    this.fragment = fragment;
    this.loadTask = loadTask;
  }

  @Override
  public void onSuccess(cn.buding.common.async.BaseTask task, Object result) {
    Comment comment = (Comment) loadTask.getBean();
    // Skips everything unless the fragment's setup ran, which happens only when its arguments
    // carried the app info.
    if (fragment.emptyView != null && fragment.commentAdapter != null && fragment.appInfo != null) {
      if (comment != null && comment.data != null) {
        fragment.comments.clear();
        for (CommentModel model : comment.data) {
          model.setPage(comment.page);
          fragment.comments.add(model);
        }
        fragment.commentAdapter.notifyDataSetChanged();
        fragment.commentCache.saveComment(comment, fragment.appInfo.app_id);
      }
      // Checked even when the response had no data, so comments loaded from the cache keep the
      // empty view hidden.
      if (fragment.comments.isEmpty()) {
        fragment.emptyView.setVisibility(View.VISIBLE);
      } else {
        fragment.emptyView.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void onFail(cn.buding.common.async.BaseTask task, Object result) {
  }
}
