/*
 * Turns the hot-search response into a list of plain words and hands it to the activity's search
 * view.
 */
package cn.ralravex.applestore.activity;

import cn.buding.common.task.BaseTask;
import cn.buding.common.task.TaskCallback;
import cn.ralravex.applestore.task.TopicApiTask;
import cn.ralravex.applestore.model.SearchWord;
import cn.ralravex.applestore.model.SearchWord.SearchWordModel;

import java.util.ArrayList;
import java.util.List;

class HotSearchCallback implements TaskCallback
{
    final SearchActivity    activity;
    final TopicApiTask request;

    HotSearchCallback(final SearchActivity activity,
            final TopicApiTask request)
    {
        this.activity = activity;
        this.request = request;
    }

    public void onSuccess(final BaseTask task, final Object result)
    {
        SearchWord model = (SearchWord) request.getBean();
        // On success the view always gets a list, which is empty when the response has no data;
        // only a failure hands it null.
        List<String> hotSearchList = new ArrayList<String>();
        if (model != null && model.data != null)
        {
            // Only each item's word is kept, and the other fields of the model are dropped.
            for (SearchWordModel item : model.data)
            {
                hotSearchList.add(item.word);
            }
        }

        activity.searchView.setHotSeachList(hotSearchList);
    }

    public void onFailure(final BaseTask task, final Object result)
    {
        activity.searchView.setHotSeachList(null);
    }
}
