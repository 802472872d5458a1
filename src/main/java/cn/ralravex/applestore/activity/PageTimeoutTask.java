package cn.ralravex.applestore.activity;

class PageTimeoutTask implements Runnable {
    final WebViewActivity2 activity;

    PageTimeoutTask(WebViewActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.dismissDialog();
        activity.showError();
    }
}
