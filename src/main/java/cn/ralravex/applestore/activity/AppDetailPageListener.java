/*
 * Relays ViewPager page changes to AppDetailActivity. Each selection moves the tab, allows
 * comments only on the page at index 1, and then refreshes the action state.
 */
package cn.ralravex.applestore.activity;

class AppDetailPageListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
	final AppDetailActivity detailActivity;

	AppDetailPageListener(AppDetailActivity activity) {
		detailActivity = activity;
	}

	public void onPageSelected(int position) {
		detailActivity.selectTab(position);
		// The flag is set before refreshActionState, so the refresh sees the new value.
		detailActivity.commentEnabled = position == 1;
		detailActivity.refreshActionState();
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageScrollStateChanged(int state) {
	}
}
