/*
 * Holds process-wide search keywords. One lazily created instance wraps a SearchHistoryDao, and
 * each call passes straight to it.
 */
package cn.ralravex.applestore.config;

import android.content.Context;

import cn.ralravex.applestore.database.SearchHistoryDao;

import java.util.List;

/**
 * Recent search keywords, newest first (at most 10).
 */
public class SearchHistory {
	private static SearchHistory instance;
	private SearchHistoryDao dao;

	private SearchHistory(Context context) {
		this.dao = new SearchHistoryDao(context);
	}

	/**
	 * Only the first call's context builds the DAO; later calls get the same instance and ignore
	 * their context.
	 */
	public static synchronized SearchHistory getInstance(Context context) {
		if (instance == null) {
			instance = new SearchHistory(context);
		}
		return instance;
	}

	public void addKeyword(String keyword) {
		dao.saveKeyword(keyword);
	}

	public List getKeywords() {
		return dao.getKeywords();
	}

	public void clear() {
		dao.clear();
	}
}
