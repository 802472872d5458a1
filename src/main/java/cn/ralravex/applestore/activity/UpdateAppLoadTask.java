/*
 * Background task that refreshes the state of every pending app against the saved app list held by
 * the activity's appManager.
 */
package cn.ralravex.applestore.activity;

import android.content.Context;

import cn.buding.common.task.BaseTask;
import cn.ralravex.applestore.model.ClassifyAppInfo;

import java.util.List;

class UpdateAppLoadTask extends BaseTask
{
    final UpdateAppActivity activity;

    public UpdateAppLoadTask(final UpdateAppActivity activity,
            final Context context)
    {
        super(context);
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(final Object... params)
    {
        // The saved list is read once and reused for every pending app, not queried per item.
        List apps = activity.appManager.getSavedApps();
        for (int i = 0; i < activity.pendingApps.size(); ++i)
        {
            ClassifyAppInfo appItem = (ClassifyAppInfo) activity.pendingApps.get(i);
            // Items are changed in place with the true flag, so the pendingApps list itself is not
            // replaced; the returned 1 carries no result.
            activity.appManager.refreshStateWithUpdate(appItem, apps, true);
        }

        return 1;
    }
}
