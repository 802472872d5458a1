/*
 * Footer bar for a paged list that maps each of four loading states to an enabled flag, a
 * visibility, a progress spinner and a fixed message. PageableListController creates the bar,
 * listens for its clicks and drives it through setLoadingState. Entering the error state turns the
 * controller's auto-loading off until the bar is clicked.
 */
package cn.ralravex.applestore.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralravex.applestore.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 实现“正在读取”条理和其相关接口
 * 
 */
@SuppressLint("UseSparseArrays")
class LoadMoreBar extends LoadMoreView {
	static final int INIT = LoadMoreView.INIT, LOADING = LoadMoreView.LOADING,
			LOAD_ERROR = LoadMoreView.LOAD_ERROR, FINISH = LoadMoreView.FINISH;
	final PageableListController pageable;
	/**
	 * One message per state; a state missing from the map shows empty text.
	 */
	private Map<Integer, String> messages = new HashMap();
	private int loadingState;

	protected TextView textView;
	protected ProgressBar progressBar;
	/**
	 * Applied only in the INIT state, so the bar can stay hidden until loading starts; the other
	 * states force it visible.
	 */
	private int defaultVisibility = GONE;

	public LoadMoreBar(PageableListController controller, Context context) {
		this(controller, context, null);
	}

	public LoadMoreBar(PageableListController controller, Context context,
			AttributeSet attrs) {
		super(context, attrs);
		pageable = controller;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// getLayoutId and initViews are called from the constructor, so any override runs before
		// the subclass's own field initializers.
		layoutInflater.inflate(getLayoutId(), this);
		initViews();

		messages.put(INIT, "点击刷新");
		messages.put(LOADING, "数据读取中");
		messages.put(LOAD_ERROR, "加载失败，点击重试");
		messages.put(FINISH, "没有更多数据了");
	}

	protected int getLayoutId() {
		return R.layout.widget_refresh_bar;
	}

	protected void initViews() {
		textView = (TextView) findViewById(android.R.id.text1);
		progressBar = (ProgressBar) findViewById(android.R.id.progress);
	}

	@Override
	public int getLoadingState() {
		return loadingState;
	}

	/**
	 * Re-applies the current state so the new visibility takes effect at once if the bar is in
	 * INIT.
	 */
	@Override
	public void setDefaultVisibility(int visibility) {
		this.defaultVisibility = visibility;
		setLoadingState(loadingState);
	}

	@Override
	public void setLoadingState(int loadingState) {
		this.loadingState = loadingState;
		// An unknown state leaves the enabled flag and visibility unchanged and shows empty text.
		switch (loadingState) {
		case INIT:
			setEnabled(true);
			setVisibility(defaultVisibility);
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
			break;
		case LOADING:
			setEnabled(false);
			setVisibility(View.VISIBLE);
			if (progressBar != null)
				progressBar.setVisibility(View.VISIBLE);
			break;
		// The controller's onClick retries only in this state, so LOAD_ERROR is the only state in
		// which a click on the bar does something.
		case LOAD_ERROR:
			setEnabled(true);
			setVisibility(View.VISIBLE);
			// 加载出错后停止自动加载，等待用户点击重试
			pageable.setAutoLoadEnabled(false);
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
			break;
		case FINISH:
			setEnabled(false);
			setVisibility(View.VISIBLE);
			if (progressBar != null)
				progressBar.setVisibility(View.INVISIBLE);
			break;
		}
		String message = messages.get(loadingState);
		setText(message == null ? "" : message);
	}

	@Override
	public void setText(String text) {
		if (textView != null) {
			textView.setText(text);
		}
	}

}
