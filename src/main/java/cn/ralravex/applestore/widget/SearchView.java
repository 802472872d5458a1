/*
 * A vertical panel inflated from a layout that holds two chip grids, one for search history and
 * one for hot searches. Each grid sits in a container that is hidden when its list is null or
 * empty. The clear button logs an analytics event, empties the stored SearchHistory, removes the
 * history chips and hides that section. A single listener receives taps from both grids.
 */
package cn.ralravex.applestore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.ralravex.applestore.R;
import cn.ralravex.applestore.config.SearchHistory;
import cn.ralravex.applestore.helper.UmengAnalytics;

import java.util.List;

public class SearchView extends LinearLayout implements View.OnClickListener {

    private View historyContainer;
    private FixGridLayout historyGrid;
    private View hotSeachContainer;
    private FixGridLayout hotSeachGrid;
    private View clearButton;

    public SearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this as the root, the inflated views become children of this view, and v is this
        // view itself.
        View v = inflater.inflate(R.layout.widget_seach_view, this);

        hotSeachContainer = v.findViewById(R.id.ll_hot_seach_container);
        historyContainer = v.findViewById(R.id.ll_seach_history_container);
        hotSeachGrid = (FixGridLayout) v.findViewById(R.id.ll_hot_seach);
        historyGrid = (FixGridLayout) v.findViewById(R.id.ll_seach_history);
        clearButton = v.findViewById(R.id.tv_clear);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_clear:
                UmengAnalytics.trackEvent(getContext(), "SEARCH_CLEAR");
                SearchHistory.getInstance(getContext()).clear();
                // The chips are removed here because setTextList ignores an empty list, so a later
                // setHistory with no entries would only hide the section.
                historyGrid.removeAllViews();
                historyContainer.setVisibility(GONE);
                break;
        }

    }

    /**
     * A non-empty list replaces the history chips; its elements must be Strings.
     */
    public void setHistory(List history) {
        if (history == null || history.isEmpty()) {
            historyContainer.setVisibility(View.GONE);
        } else {
            historyContainer.setVisibility(View.VISIBLE);
            historyGrid.setTextList(history);
        }
    }

    public void setHotSeachList(List rankList) {
        if (rankList == null || rankList.isEmpty()) {
            hotSeachContainer.setVisibility(View.GONE);
        } else {
            hotSeachContainer.setVisibility(View.VISIBLE);
            hotSeachGrid.setTextList(rankList);
        }
    }

    /**
     * Both grids report to the same listener, so it gets the chip text but not which section it
     * came from.
     */
    public void setOnSeachViewOnClickListener(TextSubmitListener listener) {
        hotSeachGrid.setOnSeachViewOnClickListener(listener);
        historyGrid.setOnSeachViewOnClickListener(listener);
    }
}
