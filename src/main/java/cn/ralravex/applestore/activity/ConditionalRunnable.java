package cn.ralravex.applestore.activity;

class ConditionalRunnable implements Runnable {
	final WebViewActivity2 host;
	final boolean isOnline;

	ConditionalRunnable(WebViewActivity2 activity, boolean networkState) {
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
