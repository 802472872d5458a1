/*
 * Receives the favorites request result, stores any returned apps in the activity's favoriteStore,
 * and then asks the activity to refresh its list.
 */
package cn.ralravex.applestore.activity;

import cn.buding.common.task.BaseTask;
import cn.buding.common.task.TaskCallback;
import cn.ralravex.applestore.task.ProfileApiTask;
import cn.ralravex.applestore.model.FavApp;

class FavoriteLoadCallback implements TaskCallback
{
    final MyFavoriteActivity   activity;
    final ProfileApiTask request;

    FavoriteLoadCallback(final MyFavoriteActivity activity,
            final ProfileApiTask request)
    {
        this.activity = activity;
        this.request = request;
    }

    public void onSuccess(final BaseTask task, final Object result)
    {
        final FavApp app = (FavApp) request.getBean();
        // A null body, null data or zero-length array leaves the store untouched.
        if (app != null && app.data != null && app.data.length > 0)
        {
            activity.favoriteStore.saveClassifyApps(app.data);
        }

        activity.refreshFavorites();
    }

    public void onFailure(final BaseTask task, final Object result)
    {
        // Failure still refreshes, the same as a success that carries no data.
        activity.refreshFavorites();
    }
}
