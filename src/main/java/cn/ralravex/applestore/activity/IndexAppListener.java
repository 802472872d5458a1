/*
 * On success of the index request, stores the parsed IndexApp in MainActivity, persists it through
 * the app data manager, then refreshes the index display; failures are ignored.
 */
package cn.ralravex.applestore.activity;

import cn.buding.common.task.BaseTask;
import cn.buding.common.task.TaskListener;
import cn.ralravex.applestore.task.CategoryApiTask;
import cn.ralravex.applestore.model.IndexApp;

class IndexAppListener implements TaskListener {
    final MainActivity activity;
    final CategoryApiTask indexSource;

    IndexAppListener(MainActivity activity, CategoryApiTask categoryApiTask) {
        this.activity = activity;
        this.indexSource = categoryApiTask;
    }

    @Override
    public void onSuccess(BaseTask task, Object result) {
        // The bean is assigned before saving and refreshing, so both use the new data. A null bean
        // is stored and saved as it is.
        this.activity.indexData = (IndexApp) this.indexSource.getBean();
        this.activity.appDataManager.saveIndexApp(this.activity.indexData);
        this.activity.refreshIndex();
    }

    @Override
    public void onFailure(BaseTask task, Object result) {
    }
}
