/*
 * When a task succeeds, rebinds MainActivity's index data to its views through bindIndexData;
 * failures are ignored.
 */
package cn.ralravex.applestore.activity;

import cn.buding.common.task.BaseTask;
import cn.buding.common.task.TaskListener;

class MainRefreshListener implements TaskListener {
    final MainActivity activity;

    MainRefreshListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(BaseTask task, Object result) {
        this.activity.bindIndexData();
    }

    @Override
    public void onFailure(BaseTask task, Object result) {
    }
}
