/*
 * Checks whether a search returned any apps. If it did, it opens GenresActivity for the same
 * search text; otherwise it shows the activity's tips placeholder.
 */
package cn.ralravex.applestore.activity;

import android.content.Intent;
import android.view.View;

import cn.buding.common.task.BaseTask;
import cn.buding.common.task.TaskCallback;
import cn.ralravex.applestore.task.DetailExtraApiTask;
import cn.ralravex.applestore.model.SearchApp;

class SearchAppCallback implements TaskCallback
{
    final SearchActivity     activity;
    final DetailExtraApiTask request;
    final String             searchText;

    SearchAppCallback(final SearchActivity activity,
            final DetailExtraApiTask request, final String searchText)
    {
        this.activity = activity;
        this.request = request;
        this.searchText = searchText;
    }
    
    public void onSuccess(final BaseTask task, final Object result)
    {
        SearchApp app = (SearchApp) request.getBean();
        if (app != null && app.data != null && app.data.length > 0)
        {
            // Only the search text is passed on to GenresActivity, not the fetched results.
            Intent intent = new Intent(activity, GenresActivity.class);
            intent.putExtra("extra_search_text", searchText);
            activity.startActivity(intent);
            activity.tipsPlaceholder.setVisibility(View.INVISIBLE);
        } 
        else 
        {
            // A null body, null data or zero-length array all count as no results.
            activity.tipsPlaceholder.setVisibility(View.VISIBLE);
        }

    }
    
    /**
     * Failure changes nothing, so the placeholder keeps its current visibility.
     */
    public void onFailure(final BaseTask task, final Object result)
    {
    }
}
