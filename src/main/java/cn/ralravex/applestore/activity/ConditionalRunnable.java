package cn.ralravex.applestore.activity;

class ConditionalRunnable implements Runnable {
	final BaseWebViewActivity host;
	final boolean isOnline;

	ConditionalRunnable(BaseWebViewActivity activity, boolean networkState) {
		host = activity;
		isOnline = networkState;
	}

	public void run() {
		if (isOnline) {
			host.showDialog();
		} else {
			host.dismissDialog();
		}
	}
}
