package cn.ralravex.applestore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 底部加载条的抽象类
 * 
 */
public abstract class LoadMoreView extends FrameLayout {

	/**
	 * Loading states of the footer bar, used by the controller and LoadMoreBar.
	 */
	static final int INIT = 0, LOADING = 1, LOAD_ERROR = 2, FINISH = 3;

	public abstract void setDefaultVisibility(int visibility);

	public LoadMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 获取当前底部加载条的加载状态
	 * 
	 * @return INIT, LOADING, LOAD_ERROR, FINISH
	 */
	public abstract int getLoadingState();

	/**
	 * 设定底部加载条的加载状态
	 * 
	 * @param loadingState
	 *            INIT, LOADING, LOAD_ERROR, FINISH
	 */
	public abstract void setLoadingState(int loadingState);

	/**
	 * 设定底部加载条的文字
	 * 
	 * @param text
	 */
	public abstract void setText(String text);

}
