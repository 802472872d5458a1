/*
 * Adds paging to a ListView. It installs itself as the list's scroll and item-click listener,
 * replacing any set there, and hangs a load-more footer under the rows. When the last data row
 * scrolls into view, it asks an OnLoadPageListener for the next page. The adapter must implement
 * PageableDataSource, and appendItems and setItems edit its data list in place. Callers report
 * totals with setPagination, new pages with appendItems and progress with setLoadingState; a
 * LOAD_ERROR state stops auto-loading until the footer is clicked.
 */
package cn.ralravex.applestore.widget;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.List;

import cn.buding.common.util.LogUtil;

public class PageableListController implements OnClickListener,
		OnScrollListener, OnItemClickListener {

	private ListView listView;
	private BaseAdapter adapter;
	private OnLoadPageListener loadPageListener;
	private OnScrollListener scrollListener;
	private OnItemClickListener itemClickListener;
	/**
	 * The adapter's own backing list, so changes show after notifyDataSetChanged; null until an
	 * adapter is set.
	 */
	private List items;
	private boolean autoLoadEnabled = true;
	private FrameLayout footerContainer;
	private LoadMoreView loadMoreView;
	private Context context;

	/**
	 * Page id of the first page the list holds, added to every computed page index.
	 */
	private int pageOffset = 0;
	/**
	 * Large value before setPagination, so appendItems accepts any non-negative page id.
	 */
	private int totalPages = Integer.MAX_VALUE / 2;
	private int pageSize = 20;
	/**
	 * Starts at 0, so hasMoreData is false and the next page id is -1 until setPagination runs.
	 */
	private int totalCount = 0;

	/**
	 * Adds the footer before any adapter is set here. An existing BaseAdapter on the list is
	 * adopted, and setAdapter throws if it does not implement PageableDataSource.
	 */
	public PageableListController(ListView lvList) {
		this.listView = lvList;
		this.context = this.listView.getContext();

		footerContainer = new FrameLayout(this.listView.getContext());
		this.listView.addFooterView(footerContainer);
		setLoadMoreView(createLoadMoreView());
		if (this.listView.getAdapter() instanceof BaseAdapter) {
			setAdapter((BaseAdapter) this.listView.getAdapter());
		}
		this.listView.setOnScrollListener(this);
		this.listView.setOnItemClickListener(this);
	}

	/**
	 * 加载下一页
	 */
	private void loadNextPage() {
		int nextLoadPageId = getNextPageId();
		LogUtil.debug("nextLoadPageId==" + nextLoadPageId);
		if (loadPageListener != null) {
			loadPageListener.onLoadPage(this, nextLoadPageId);
		}
	}

	/**
	 * Page index is the number of rows held divided by the page size, plus the offset; for
	 * example, 40 items, pageSize 20 and offset 1 give 40/20 + 1 = 3.
	 */
	private int getNextPageId() {
		if (items == null) {
			return -2; // 没有用于提取数据的LIST，无法处理
		} else {
			int itemCount = items.size();
			if (itemCount >= totalCount) {
				return -1; // 没有更多数据
			}
			return itemCount / pageSize + pageOffset;
		}

	}

	/**
	 * 检查是否还有更多数据
	 */
	private boolean hasMoreData() {
		LogUtil.debug("HasMoreData ? " + items.size() + ", " + this.totalCount);
		return items != null && items.size() < this.totalCount;
	}

	/**
	 * nextLoadPage becomes the page-id offset, and a perPageSize below 1 is raised to 1 so the
	 * divisions never use zero; for example, 45 items at 20 per page give ceil(2.25) = 3 pages.
	 */
	public void setPagination(int totalCount, int perPageSize, int nextLoadPage) {
		this.pageOffset = nextLoadPage;
		this.totalCount = totalCount;
		this.pageSize = Math.max(1, perPageSize);
		totalPages = (int) Math.ceil(1.0 * this.totalCount / pageSize);
	}

	/**
	 * 追加新提取的数据至LIST
	 * 
	 * @param loadedPageId
	 * @param items
	 */
	public void appendItems(int loadedPageId, List items) {
		LogUtil.debug("pageId=" + loadedPageId + ", " + this.totalPages);

		// Ignored unless both lists exist and loadedPageId lies in [0, pageOffset + totalPages).
		// Null items and items already present (by equals) are skipped, so a page delivered twice
		// adds nothing.
		if (items != null && this.items != null) {
			if (loadedPageId >= 0 && loadedPageId < pageOffset + totalPages) {
				for (Object item : items) {
					if (item == null || this.items.contains(item))
						continue;
					this.items.add(item);
				}
				// Needs an adapter to have been set; it refreshes even when every item was
				// skipped.
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Afterwards items is the list returned by getData, so that list must be the one the adapter
	 * displays for edits to appear.
	 */
	public void setAdapter(BaseAdapter itemsAdapter) {
		if (!(itemsAdapter instanceof PageableDataSource))
			throw new RuntimeException(
					"PageableListView must use PageabaleAdapter");
		this.adapter = itemsAdapter;
		this.listView.setAdapter(adapter);
		this.items = ((PageableDataSource) adapter).getData();
	}

	public void setLoadPageListener(OnLoadPageListener loadPageListener) {
		this.loadPageListener = loadPageListener;
	}

	/**
	 * Replaces any previous footer view and makes the controller its click listener.
	 */
	public void setLoadMoreView(LoadMoreView customLoadMoreView) {
		this.loadMoreView = customLoadMoreView;
		loadMoreView.setOnClickListener(this);
		this.footerContainer.removeAllViews();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.footerContainer.addView(loadMoreView, lp);
	}

	/**
	 * 设置全部集合数据
	 * 
	 * @param listItems
	 */
	public void setItems(List listItems) {
		// Does nothing if either list is null; otherwise it replaces the contents in place and,
		// unlike appendItems, does not filter nulls or duplicates.
		if (listItems != null && items != null) {
			items.clear();
			items.addAll(listItems);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 显示“批量加载更多”所需View
	 */
	public LoadMoreView createLoadMoreView() {
		LoadMoreBar loadMoreBar = new LoadMoreBar(this, context);
		loadMoreBar.setVisibility(View.GONE);
		loadMoreBar.setOnClickListener(this);
		return loadMoreBar;
	}

	public void setLoadingState(int state) {
		if (loadMoreView != null)
			loadMoreView.setLoadingState(state);
	}

	public void setAutoLoadEnabled(boolean enabled) {
		this.autoLoadEnabled = enabled;
	}

	/**
	 * 加载失败后点击底部加载条，手动加载下一页
	 */
	@Override
	public void onClick(View v) {
		// Only a footer in the error state reacts: it retries the next page and turns back on the
		// auto-loading that LoadMoreBar turned off when it entered LOAD_ERROR.
		if (v == loadMoreView
				&& loadMoreView.getLoadingState() == LoadMoreView.LOAD_ERROR) {
			loadNextPage();
			setAutoLoadEnabled(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 点中底部加载条时转交给其点击处理
		if (view == loadMoreView && loadMoreView.getVisibility() == View.VISIBLE) {
			loadMoreView.performClick();
		}

		// The outer item listener is called for every position, including the footer.
		if (itemClickListener != null) {
			itemClickListener.onItemClick(parent, view, position, id);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Subtracts footer and header rows so that only data rows count. For example, 25 rows with
		// one footer give 24, and first 15 with count 10 reaches 25 ≥ 24, which triggers a load.
		// onScroll fires repeatedly, so the same page id can be requested again before the items
		// arrive.
		int dataItemCount = totalItemCount
				- (listView.getFooterViewsCount() + listView
						.getHeaderViewsCount());
		if (dataItemCount > 0
				&& (firstVisibleItem + visibleItemCount) >= dataItemCount) {
			if (items != null && !items.isEmpty()) {
				LogUtil.debug(" hasMoreData()==" + hasMoreData());
				if (autoLoadEnabled && hasMoreData()) {
					loadNextPage();
				}
			}
		}
		// The wrapped listener gets dataItemCount, not the raw total, as its last argument.
		if (scrollListener != null)
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					dataItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			LogUtil.debug("Touch Scroll");
		}
		if (scrollListener != null)
			scrollListener.onScrollStateChanged(view, scrollState);
	}
}
