/*
 * Handles a tap on a comment's like button. If neither the comment's like flag, the fragment's
 * CommentManager nor the button's selected state marks the comment as liked, it selects the
 * button, highlights and increments the shown count, updates the model's count, records the like
 * in the cache and plays the +1 animation. Otherwise it shows a toast saying the comment was
 * already liked.
 */
package cn.ralravex.applestore.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.buding.common.widget.ToastUtil;
import cn.ralravex.applestore.model.Comment.CommentModel;

class PraiseClickListener implements View.OnClickListener {
	final CommentAdapter adapter;
	final CommentModel comment;
	final ImageView praiseView;
	final TextView likeNumView;
	final TextView animTarget;

	PraiseClickListener(CommentAdapter adapter, CommentModel model, ImageView praiseView, TextView likeNumView, TextView animTarget) {
		this.adapter = adapter;
		this.comment = model;
		this.praiseView = praiseView;
		this.likeNumView = likeNumView;
		this.animTarget = animTarget;
	}

	@Override
	public void onClick(View v) {
		boolean isLike = comment.like || adapter.fragment.commentCache.isPraised(comment.comment_id);
		if (!isLike && !praiseView.isSelected()) {
			if (!isLike && !praiseView.isSelected()) {
				praiseView.setSelected(true);
				likeNumView.setTextColor(adapter.textColorHighlight);
				// The shown count and the model's count rise together, e.g. 7 becomes 8 in both,
				// so a later rebind shows the same number.
				likeNumView.setText((comment.like_num + 1L) + "");
				comment.setLike_num(comment.like_num + 1L);
				adapter.fragment.commentCache.praiseComment(comment.comment_id);

				animTarget.startAnimation(adapter.fragment.praiseAnimation);
			}
		} else {
			// 不能重复点赞
			ToastUtil.makeText(adapter.fragment.context, "您已顶过啦").show();
		}
	}
}
