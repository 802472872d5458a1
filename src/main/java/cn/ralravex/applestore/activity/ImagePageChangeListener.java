/*
 * Keeps the image viewer's page indicator on whichever page the pager selects; scroll progress and
 * scroll state changes are ignored.
 */
package cn.ralravex.applestore.activity;

import android.support.v4.view.ViewPager;

class ImagePageChangeListener implements ViewPager.OnPageChangeListener
{
	final AppDetailImageActivity activity;
	
	ImagePageChangeListener(AppDetailImageActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onPageScrolled(int index, float ratio, int px)
	{
	}

	@Override
	public void onPageSelected(int index)
	{
		activity.indicator.setCurrentPage(index);
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

}
