/*
 * Models a page of comments. The outer bean holds an array of CommentModel entries and a page
 * number. Each entry carries its text, author, date, like count, like flag, id, avatar and its own
 * page value. All accessors read or write fields directly.
 */
package cn.ralravex.applestore.model;

import cn.buding.common.json.JSONBean;

public class Comment implements JSONBean{
	public static class CommentModel implements JSONBean{
		public String content;//评论内容
		public String author_name;//评论者姓名
		/**
		 * The date stays a string; nothing here parses or formats it.
		 */
		public String date;//评论时间
		/**
		 * This per-entry page is separate from the outer Comment.page, and nothing here keeps the
		 * two equal.
		 */
		public int page;//页数
		public long like_num;//喜欢数
		public long comment_id;//评论ID
		public String avatar;//用户头像
		/**
		 * like is a per-entry boolean held apart from like_num, so changing one does not adjust
		 * the other.
		 */
		public boolean like;//当前用户是否喜欢
		public String getAuthor_name() {
			return author_name;
		}
		public String getAvatar() {
			return avatar;
		}
		public long getComment_id() {
			return comment_id;
		}
		public String getContent() {
			return content;
		}
		public String getDate() {
			return date;
		}
		public long getLike_num() {
			return like_num;
		}
		public int getPage() {
			return page;
		}
		public boolean isLike() {
			return like;
		}
		public void setAuthor_name(String author_name) {
			this.author_name = author_name;
		}
		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
		public void setComment_id(long comment_id) {
			this.comment_id = comment_id;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public void setDate(String date) {
			this.date = date;
		}
		public void setLike(boolean like) {
			this.like = like;
		}
		public void setLike_num(long like_num) {
			this.like_num = like_num;
		}
		public void setPage(int page) {
			this.page = page;
		}
		
		
	}
	public CommentModel [] data;
	public int page;
	public CommentModel[] getData() {
		return data;
	}
	public int getPage() {
		return page;
	}
	public void setData(CommentModel[] data) {
		this.data = data;
	}
	public void setPage(int page) {
		this.page = page;
	}
	
}
