/*
 * Base for the app's fragments. onCreateView inflates a shared frame with a title area, inflates
 * the subclass layout into its ViewStub, looks up the title containers and then calls onInitViews.
 * Subclasses fill in their views in onInitViews and may load data from there. findView only works
 * once onCreateView has set rootView. Clicks on the back view are forwarded to the host activity's
 * onBackPressed.
 */
package cn.ralravex.applestore.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;

import cn.ralravex.applestore.R;

public abstract class BaseFragment extends Fragment implements View.OnClickListener
{
	protected Context context;
	
	protected View rootView;
	protected ViewGroup titleButtonContainer;
	protected ViewGroup titleContainer;
	protected ViewGroup titleLeftContainer;
	protected ViewGroup titleLeftButtonContainer;
	
	public boolean isTitleVisible()
	{
		return true;
	}
	
	protected abstract int getLayoutResId();
	
	protected View findView(int viewId)
	{
		return this.rootView.findViewById(viewId);
	}
	
	@TargetApi(19)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// context is the host activity; it is set first so that onInitViews and later code can use
		// it.
		this.context = this.getActivity();
		
		if(Build.VERSION.SDK_INT > 19)
			this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		this.rootView = inflater.inflate(R.layout.fragment_base, null);
		
		// When a subclass returns false from isTitleVisible, the title container is set to GONE
		// and takes no space.
		int visibility = this.isTitleVisible() ? View.VISIBLE : View.GONE;
		this.findView(R.id.title_container).setVisibility(visibility);
		ViewStub viewStub = (ViewStub)this.rootView.findViewById(R.id.container);
		int layoutResId = this.getLayoutResId();
		// A layout id of 0 leaves the stub uninflated.
		if(layoutResId != 0) {
		    viewStub.setLayoutResource(layoutResId);
		    viewStub.inflate();
		}
		this.titleButtonContainer = (ViewGroup)this.findView(R.id.title_button_container);		
		this.titleContainer = (ViewGroup)this.findView(R.id.title_container);
		this.titleLeftContainer = (ViewGroup)this.findView(R.id.title_left_container);
		this.titleLeftButtonContainer = (ViewGroup)this.findView(R.id.title_left_button_container);
        this.onInitViews();
		return this.rootView;		
	}
	
	protected void onInitViews()
	{
	}
	
	protected void loadData()
	{
	}
	
	@Override
	public void onClick(View view)
	{
		if(view != null) {
			switch(view.getId()) {
			case R.id.back:
				this.getActivity().onBackPressed();
		    	return;
            default:
			return;
			}	
		}
	}
}
