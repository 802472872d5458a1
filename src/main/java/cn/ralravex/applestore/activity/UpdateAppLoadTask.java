package cn.ralravex.applestore.activity;

import android.content.Context;

import cn.buding.common.task.BaseTask;
import cn.ralravex.applestore.model.ClassifyAppInfo;

import java.util.List;

/**
 * Background pass that marks which pending apps are installed.
 */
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
    protected Object doInBackground(final Void... params)
    {
        // The installed list is read once and reused for every pending app, not queried per item.
        List apps = activity.appCache.getInstalledApps();
        for (int i = 0; i < activity.pendingApps.size(); ++i)
        {
            ClassifyAppInfo appItem = (ClassifyAppInfo) activity.pendingApps.get(i);
            activity.appCache.checkInstalled(appItem, apps);
        }

        // The returned value is a constant, not a count of apps.
        return 1;
    }
}
