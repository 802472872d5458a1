/*
 * Feeds the detail screen's tabs to a pager, taking each page from the activity's getTabFragment
 * and the page count from the length of its fragments array.
 */
package cn.ralravex.applestore.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class AppDetailPagerAdapter extends FragmentPagerAdapter 
{
	final AppDetailActivity activity;
	
	public AppDetailPagerAdapter(AppDetailActivity activity, FragmentManager fm)
	{
		super(fm);
		this.activity = activity;
	}
	
	@Override
	public Fragment getItem(int position)
	{
		return this.activity.getTabFragment(position);
	}
	
	@Override
	public int getCount()
	{
		return this.activity.fragments.length;
	}

}
