/*
 * Closes the full-screen image viewer, the adapter's activity, when a page image is tapped.
 */
package cn.ralravex.applestore.activity;

import android.view.View;

class FinishClickListener implements View.OnClickListener
{
	final ImagePagerAdapter adapter;
	
	FinishClickListener(ImagePagerAdapter adapter)
	{
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(View view)
	{
		this.adapter.activity.finish();	
	}

}
