/*
 * Adapter that shows the activity's suggested search words, one text view per entry, read straight
 * from the shared searchWords list that SearchWordCallback fills.
 */
package cn.ralravex.applestore.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralravex.applestore.R;
import cn.ralravex.applestore.model.SearchWord.SearchWordModel;

class SearchTipsAdapter extends BaseAdapter
{
    final SearchActivity activity;

    SearchTipsAdapter(final SearchActivity activity)
    {
        this.activity = activity;
    }

    public int getCount()
    {
        return activity.searchWords.size();
    }

    public Object getItem(int position)
    {
        return activity.searchWords.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(final int position, View convertView,
            final ViewGroup parent)
    {
        if (convertView == null)
        {
            // A row is inflated only when there is no view to recycle.
            convertView = View.inflate(activity, R.layout.list_item_tips, null);
        }

        TextView tvTips = (TextView) convertView.findViewById(R.id.tv_tips);
        SearchWordModel model = activity.searchWords.get(position);
        // Padding entries have an empty word, so they render blank. A null entry leaves whatever
        // text the recycled view already had.
        if (model != null)
        {
            tvTips.setText(model.word);
        }
        
        return convertView;
    }
    
}
