/*
 * Receives the result of the most-used-apps request started by AppManager.loadMostUsedApps and
 * stores the parsed bean through the manager's MostUsedAppDao. A failure is ignored, leaving the
 * previously stored data in place.
 */
package cn.ralravex.applestore.config;

import cn.buding.common.task.BaseTask;
import cn.buding.common.task.TaskCallback;
import cn.ralravex.applestore.model.MostUsedApp;
import cn.ralravex.applestore.task.ReviewApiTask;

class MostUsedAppCallback implements TaskCallback{

	final ReviewApiTask loader;
	final AppManager manager;
	
	MostUsedAppCallback(AppManager manager, ReviewApiTask loader) {
		this.manager = manager;
		this.loader = loader; 
	}

	@Override
	public void onSuccess(BaseTask task, Object result) {
		// The parsed bean is taken from the loader rather than from the result argument.
		MostUsedApp info = (MostUsedApp) loader.getBean();
		this.manager.mostUsedAppDao.save(info);
	}

	@Override
	public void onFailure(BaseTask task, Object result) {
		
	}
	
}
