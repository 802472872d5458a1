package cn.ralravex.applestore.activity;

class AppDetailPageListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
	final AppDetailActivity detailActivity;

	AppDetailPageListener(AppDetailActivity activity) {
		detailActivity = activity;
	}

	public void onPageSelected(int state) {
		detailActivity.selectTab(state);
		detailActivity.commentEnabled = state == 1;
		detailActivity.refreshActionState();
	}

	public void onPageScrolled(int position, float state, int progress) {
	}

	public void onPageScrollStateChanged(int state) {
	}
}
