/*
 * Runs when a page misses its load deadline: hides the loading dialog, then shows the error view.
 */
package cn.ralravex.applestore.activity;

class PageTimeoutTask implements Runnable {
    final BaseWebViewActivity activity;

    PageTimeoutTask(BaseWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.dismissDialog();
        activity.showError();
    }
}
