/*
 * Keeps per-app comments cached through CommentDao and records which comments this device has
 * praised through CommentPraiseDao. praiseComment sends the like request and records the id
 * locally. isPraised checks ids against that local record. A current key string is held alongside
 * for callers that set and reset it. One instance comes from getInstance.
 */
package cn.ralravex.applestore.config;

import android.content.Context;

import cn.ralravex.applestore.api.ApiRequests;
import cn.ralravex.applestore.database.CommentDao;
import cn.ralravex.applestore.database.CommentPraiseDao;
import cn.ralravex.applestore.model.Comment;
import cn.ralravex.applestore.task.SearchApiTask;

import java.util.List;

public class CommentManager {
	public static CommentManager instance;
	private Context context;
	private CommentDao commentDao;
	private CommentPraiseDao praiseDao;
	private String currentKey;

	public CommentManager(Context context) {
		this.context = context;
		this.commentDao = new CommentDao(this.context);
		this.praiseDao = new CommentPraiseDao(this.context);
	}

	public static CommentManager getInstance(Context context) {
		if (instance == null) {
			synchronized (CommentManager.class) {
				if (instance == null) {
					instance = new CommentManager(context);
				}
			}
		}
		return instance;
	}

	public Comment getComment(long appId) {
		return commentDao.getComment(appId);
	}
	
	public List getPraisedIds(){
		return praiseDao.getPraiseIds();
	}
	
	public void saveComment(Comment data, long appId){
		commentDao.saveComment(data, appId);
	}
	
	public void setCurrentKey(String key){
		this.currentKey = key;
	}
	
	public String getCurrentKey(){
		return this.currentKey;
	}
	
	/**
	 * pid is boxed to a Long, so it matches only when the DAO's list holds Long values; a null or
	 * empty list gives false.
	 */
	public boolean isPraised(long pid){
		boolean result = false;
		List ids = getPraisedIds();
		if(ids != null && !ids.isEmpty()){
			result = ids.contains(pid);
		}
		return result;
	}
	
	/**
	 * Resets to an empty string, not null, so getCurrentKey never returns null after a reset.
	 */
	public void resetCurrentKey(){
		setCurrentKey("");
	}
	
	/**
	 * The like request runs asynchronously, and the id is recorded locally at once, without
	 * waiting for the request's result.
	 */
	public void praiseComment(long pid){
		SearchApiTask task = new SearchApiTask(context, ApiRequests.createCommentLike(pid));
		task.execute();
		praiseDao.addPraise(pid);
	}
}
