/*
 * Rebuilds the activity's searchWords list from the suggestion task's result and then redraws the
 * tips adapter.
 */
package cn.ralravex.applestore.activity;

import cn.buding.common.task.BaseTask;
import cn.buding.common.task.TaskCallback;
import cn.ralravex.applestore.model.SearchWord;
import cn.ralravex.applestore.model.SearchWord.SearchWordModel;

class SearchWordCallback implements TaskCallback
{
    final SearchActivity activity;

    SearchWordCallback(final SearchActivity activity)
    {
        this.activity = activity;
    }

    public void onSuccess(final BaseTask task, final Object result)
    {
        // The list is cleared first, so an empty or null response leaves no old words behind.
        activity.searchWords.clear();
        // The bean is read from activity.suggestTask, not from the task argument passed in.
        SearchWord model = (SearchWord) activity.suggestTask.getBean();
        if (model != null && model.data != null)
        {
            for (SearchWordModel item : model.data)
            {
                activity.searchWords.add(item);
            }
        }

        // Pad the list with empty words to fill a whole row
        if (!activity.searchWords.isEmpty()
                && activity.searchWords.size() < activity.columnCount)
        {
            // Padding only fills a short first row. With columnCount 4 and 3 words, one empty
            // entry is added; with 0 words or 5 words, none is added.
            int addCount = activity.columnCount - activity.searchWords.size();
            for (int i = 0; i < addCount; ++i)
            {
                SearchWordModel item = new SearchWordModel();
                item.setWord("");
                activity.searchWords.add(item);
            }
        }
        
        activity.tipsAdapter.notifyDataSetChanged();
    }

    /**
     * Failure leaves the current words and the adapter as they were.
     */
    public void onFailure(final BaseTask task, final Object result)
    {
    }
}
