/*
 * Stores the update-check response in the activity's updatableAppCache and then lets the activity
 * choose between showing updates and showing recommendations.
 */
package cn.ralravex.applestore.activity;

import cn.buding.common.task.BaseTask;
import cn.buding.common.task.TaskCallback;
import cn.ralravex.applestore.task.NoticeApiTask;
import cn.ralravex.applestore.model.AppUpdate;

class UpdateDataCallback implements TaskCallback
{
    final UpdateAppActivity activity;
    final NoticeApiTask request;

    UpdateDataCallback(final UpdateAppActivity activity,
            final NoticeApiTask request)
    {
        this.activity = activity;
        this.request = request;
    }

    public void onSuccess(final BaseTask task, final Object result)
    {
    	AppUpdate appUpdate = (AppUpdate) request.getBean();
    	// A non-null data array is saved even when it is empty; only a null body or null data
    	// skips the save.
    	if (appUpdate != null && appUpdate.data != null)
        {
    		activity.updatableAppCache.saveUpdates(appUpdate.data);
        }
        
        activity.showUpdatesOrRecommended();
    }

    public void onFailure(final BaseTask task, final Object result)
    {
        // Failure takes the same display step without saving anything.
        activity.showUpdatesOrRecommended();
    }
}
