/*
 * Base for activities built inside a shared frame: a title bar, a title area with left and right
 * button containers, and a content container that receives the subclass layout. onCreate builds
 * that frame before BaseActivity.onCreate runs, and setContentLayout is overridden as empty so the
 * frame is not replaced. findViewById looks in the inflated content first and then in the whole
 * window. Subclasses set the title, add left icons and recolour the frame and title bar through
 * the helper methods.
 */
package cn.ralravex.applestore.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralravex.applestore.R;
import cn.ralravex.applestore.widget.FontTextView;

public abstract class BaseFrameActivity extends BaseActivity
{
	private View baseContainer;
	private View titleBar;
    private View contentView;
    
    protected ViewGroup wholeContainer;
    protected ViewGroup contentContainer;
    protected ViewGroup titleContainer;
    protected ViewGroup titleLeftContainer;
    protected ViewGroup titleLeftButtonContainer;
    protected ViewGroup titleButtonContainer;
    protected ViewGroup topCenterContainer;
    
    private void initBaseLayout()
    {
		// Runs while contentView is still null, so every lookup below goes through the window's
		// findViewById.
		setContentView(this.getLayoutInflater().inflate(this.getBaseLayoutResId(), null));
		titleBar = findViewById(R.id.fl_bar);
		// The top bar shows only when supportsTranslucentStatus is true, that is, above API 19.
		titleBar.setVisibility(supportsTranslucentStatus() ? View.VISIBLE : View.GONE);		
		baseContainer = findViewById(R.id.base_container);
		titleButtonContainer = (ViewGroup)findViewById(R.id.title_button_container);		
		titleContainer = (ViewGroup)findViewById(R.id.title_container);
		wholeContainer = (ViewGroup)findViewById(R.id.whole_container);
		titleLeftContainer = (ViewGroup)findViewById(R.id.title_left_container);
		topCenterContainer = (ViewGroup)findViewById(R.id.container_top_center);
		titleLeftButtonContainer = (ViewGroup)findViewById(R.id.title_left_button_container);
		contentContainer = (ViewGroup)findViewById(R.id.container);
		titleContainer.setVisibility(shouldShowTitleContainer() ? View.VISIBLE : View.GONE);
		int layoutResId = this.getLayoutResId();
		if(layoutResId != 0)	
			contentView = getLayoutInflater().inflate(layoutResId, contentContainer);
    }
    
    @Override
    protected void setContentLayout()
    {}
    
    protected boolean shouldShowTitleContainer()
    {
    	return true;
    }
    
    @Override
    protected abstract int getLayoutResId();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
		// The frame must exist before BaseActivity.onCreate runs; that method's setContentLayout
		// call is a no-op here.
		initBaseLayout();
		super.onCreate(savedInstanceState);
    }
    
    protected int getBaseLayoutResId()
    {
    	return R.layout.activity_base_frame;
    }
	
	@Override
	public View findViewById(int id)
	{
		View view;
		// Searches the content first, and falls back to the window when there is no content or the
		// content lacks the id.
		if(contentView == null)
			view = super.findViewById(id);
		else {
			view = contentView.findViewById(id);
			if(view == null)
				view = super.findViewById(id);
		}
		return view;
	}
	
    @Override
    public void setTitle(CharSequence text)
    {
    	setTitleText(text);
    }
    
	/**
	 * Each new icon takes the given id so the next icon can sit RIGHT_OF it; the first icon gets
	 * no rule and no left margin. With two calls, the second icon is placed right of the first
	 * with the 18dp margin.
	 */
	protected View addLeftIcon(int id, int resValue)
	{
		ImageView leftButton = (ImageView)getLayoutInflater().inflate(R.layout.simple_imageview, null);
		leftButton.setId(id);
		leftButton.setImageResource(resValue);
		int count = titleLeftButtonContainer.getChildCount();
		View child = null;
		if(count > 0)
			child = titleLeftButtonContainer.getChildAt(count - 1);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if(child != null) {
			layoutParams.addRule(RelativeLayout.RIGHT_OF, child.getId());
			layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.padding_size_small_18dp);
		}	
		// The same 5dp left padding is set again on every call.
		titleLeftButtonContainer.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_size_small_5dp), 0, 0, 0);
		titleLeftButtonContainer.addView(leftButton, layoutParams);
		return leftButton;
	}
	
	/**
	 * Shows the title container even when the method returns null, which happens when the title
	 * view is missing or the text is null.
	 */
	protected TextView setTitleText(CharSequence titleText)
	{
		TextView textView;
		titleContainer.setVisibility(View.VISIBLE);
		FontTextView titleView = (FontTextView)titleContainer.findViewById(R.id.title);
		if(titleView == null || titleText == null) {
			textView = null;
		} else {
			titleView.setTextWithLimit(titleText);
			textView = titleView;
		}
        return textView;
	}
	
	protected void setBackgroundColorAll(int color)
	{
		baseContainer.setBackgroundColor(color);
		setTitleBarColor(color);
	}
	
	protected void setTitleBarColor(int color)
	{
		titleBar.setBackgroundColor(color);
	}
}
