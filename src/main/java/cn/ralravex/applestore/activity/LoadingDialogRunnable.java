/*
 * Runs on a thread that can touch the UI and shows the host activity's loading dialog, or
 * dismisses it, as chosen at construction.
 */
package cn.ralravex.applestore.activity;

class LoadingDialogRunnable implements Runnable {
	final BaseWebViewActivity host;
	final boolean show;

	LoadingDialogRunnable(BaseWebViewActivity activity, boolean show) {
		host = activity;
		this.show = show;
	}

	public void run() {
		if (show) {
			host.showDialog();
		} else {
			host.dismissDialog();
		}
	}
}
