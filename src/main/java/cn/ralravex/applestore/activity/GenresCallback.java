/*
 * Handles the result of a genres load. On success it replaces the activity's classify list with
 * the loaded models, redraws the adapter and saves the genres through the DAO. The failure path
 * does nothing.
 */
package cn.ralravex.applestore.activity;

import cn.buding.common.async.BaseTask;
import cn.buding.common.async.TaskCallback;
import cn.ralravex.applestore.model.Genres;
import cn.ralravex.applestore.model.Genres.GenresModel;
import cn.ralravex.applestore.task.HistoryApiTask;

class GenresCallback implements TaskCallback {
	final ClassifyActivity activity;
	final HistoryApiTask loader;

	GenresCallback(ClassifyActivity activity, HistoryApiTask task) {
		this.activity = activity;
		loader = task;
	}

	@Override
	public void onSuccess(BaseTask task, Object data) {
		Genres genres = (Genres) loader.getBean();
		// A null, dataless or empty result leaves both the shown list and the saved copy
		// untouched, so an empty response never blanks the screen.
		if (genres != null && genres.data != null && genres.data.length > 0) {
			activity.classifies.clear();
			for (GenresModel model : genres.data) {
				activity.classifies.add(model);
			}
			activity.adapter.notifyDataSetChanged();
			activity.classifyDao.saveGenres(genres);
		}
	}

	@Override
	public void onFail(BaseTask task, Object data) {
	}
}
