package cn.ralravex.applestore.activity;

class AppDetailPageListener implements android.support.v4.view.bw {
	final AppDetailActivity detailActivity;

	AppDetailPageListener(AppDetailActivity activity) {
		detailActivity = activity;
	}

	public void a(int state) {
		detailActivity.selectTab(state);
		detailActivity.commentEnabled = state == 1;
		detailActivity.refreshActionState();
	}

	public void a(int position, float state, int progress) {
	}

	public void b(int state) {
	}
}
