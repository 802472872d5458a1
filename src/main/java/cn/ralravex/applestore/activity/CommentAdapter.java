/*
 * Adapter that binds CommentFragment's comments list to rows showing avatar, nickname, time, text
 * and like count, and also exposes that same list as a PageableDataSource. Each bind gives the
 * like button a new PraiseClickListener. A comment counts as liked when its own like flag is set
 * or the fragment's CommentManager has recorded it; that decides the button's selected state and
 * the count's color, and the listener reuses the highlight color.
 */
package cn.ralravex.applestore.activity;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.buding.common.widget.AsyncImageView;
import cn.ralravex.applestore.R;
import cn.ralravex.applestore.model.Comment.CommentModel;
import cn.ralravex.applestore.widget.PageableDataSource;

import java.util.List;

class CommentAdapter extends BaseAdapter implements PageableDataSource {
	final CommentFragment fragment;
	/**
	 * Package-visible so PraiseClickListener can apply the highlight color after a like; the
	 * normal color is used only here.
	 */
	int textColorHighlight;
	private int textColorNormal;

	public CommentAdapter(CommentFragment fragment) {
		super();
		this.fragment = fragment;
		Resources res = fragment.getResources();
		textColorNormal = res.getColor(R.color.text_gray);
		textColorHighlight = res.getColor(R.color.theme_color_dark_red);
	}

	@Override
	public List getData() {
		return fragment.comments;
	}

	@Override
	public int getCount() {
		return fragment.comments.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions fall back to index 0, e.g. -1 or size both return the first
		// comment.
		int pos = position < 0 || position >= fragment.comments.size() ? 0 : position;
		return fragment.comments.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
		  convertView = View.inflate(fragment.context, R.layout.list_item_comment, null);
		}
		AsyncImageView headImg = (AsyncImageView)convertView.findViewById(R.id.iv_head);
		TextView tvNick = (TextView)convertView.findViewById(R.id.tv_nickname);
		TextView tvTime = (TextView)convertView.findViewById(R.id.tv_time);
		TextView tvContent = (TextView)convertView.findViewById(R.id.tv_content);
		TextView tvPraiseNum = (TextView)convertView.findViewById(R.id.tv_num);
		ImageView ivPraise = (ImageView)convertView.findViewById(R.id.iv_praise);
		TextView tvCommentPraise = (TextView)convertView.findViewById(R.id.tv_comment_plus);

		CommentModel comment = (CommentModel) fragment.comments.get(position);

		if(comment != null) {
			ivPraise.setOnClickListener(new PraiseClickListener(this, comment, ivPraise, tvPraiseNum, tvCommentPraise));
			boolean isPrised = comment.like || fragment.commentCache.isPraised(comment.comment_id);

			ivPraise.setSelected(isPrised);
			tvPraiseNum.setTextColor(isPrised ? textColorHighlight : textColorNormal);
			headImg.setImageUrlAndLoad(comment.avatar);
			tvNick.setText(comment.author_name);
			tvTime.setText(comment.date);
			tvContent.setText(comment.content);
			tvPraiseNum.setText(comment.like_num + "");
		}
		return convertView;
	}

}
