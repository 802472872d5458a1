package cn.ralravex.applestore.config;

import android.content.Context;

import cn.ralravex.applestore.database.UpdateAppDao;
import cn.ralravex.applestore.model.ClassifyAppInfo;

import java.util.List;

/**
 * The last known list of apps that have updates.
 */
public class UpdatableAppCache {
	private static UpdatableAppCache instance;
	private UpdateAppDao dao;

	private UpdatableAppCache(Context context) {
		this.dao = new UpdateAppDao(context);
	}

	/**
	 * Only the first context passed in builds the dao; later context arguments are ignored.
	 */
	public static synchronized UpdatableAppCache getInstance(Context context) {
		if (instance == null) {
			instance = new UpdatableAppCache(context);
		}
		return instance;
	}

	/**
	 * Raw List straight from the dao, so callers cast its elements.
	 */
	public List getUpdatableApps() {
		return dao.getAll();
	}

	/**
	 * Replaces the whole list; an empty array clears it.
	 */
	public void saveUpdates(ClassifyAppInfo[] apps) {
		dao.replaceAll(apps);
	}
}
