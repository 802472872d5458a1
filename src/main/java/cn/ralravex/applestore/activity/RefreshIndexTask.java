/*
 * Background task that replaces MainActivity's indexData with the result of the app data manager's
 * applyStatesToIndex, returning 1 when done.
 */
package cn.ralravex.applestore.activity;

import android.content.Context;

import cn.buding.common.task.BaseTask;

class RefreshIndexTask extends BaseTask {
    final MainActivity activity;

    public RefreshIndexTask(MainActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    protected Object loadIndex(Void... params) {
        // The current indexData is passed in and whatever comes back replaces it, so a null return
        // clears the field.
        this.activity.indexData = this.activity.appDataManager.applyStatesToIndex(this.activity.indexData);
        return Integer.valueOf(1);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadIndex((Void[]) params);
    }
}
